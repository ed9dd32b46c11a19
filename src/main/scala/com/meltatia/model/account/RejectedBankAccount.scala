/*
 * Maps one row of the rejected_bank_accounts table as an LObjectExtended entity holding an email,
 * a name, an optional amount, routing and encrypted account data, an IP address, an error code and
 * a BankInfo link. @BeanProperty adds Java-style getters and setters to each var, and the
 * companion supplies Crud operations.
 */
package com.meltatia.model.account

import javax.persistence.{Column, Entity, FetchType, JoinColumn, ManyToOne, Table}
import beans.BeanProperty
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.util.Money
import com.meltatia.model.unsorted.BankInfo

@Entity
@Table(name = "rejected_bank_accounts")
class RejectedBankAccount extends LObjectExtended {
  @BeanProperty
  @Column(name = "email")
  var email: String = _

  @BeanProperty
  @Column(name = "first_name")
  var firstName: String = _

  @BeanProperty
  @Column(name = "last_name")
  var lastName: String = _

  /**
   * Persisted through the custom PersistentMoneyOption Hibernate type, so None is the default
   * rather than null.
   */
  @BeanProperty
  @Column(name = "amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  var amount: Option[Money] = None
  @BeanProperty
  @Column(name = "routing_number")
  var routingNumber: String = _

  @BeanProperty
  @Column(name = "encrypted_account_number")
  var encryptedAccountNumber: String = _

  @BeanProperty
  @Column(name = "account_number_suffix")
  var accountNumberSuffix: String = _

  @BeanProperty
  @Column(name = "savings_account")
  var savingsAccount: Boolean = false

  @BeanProperty
  @Column(name = "ip_addr")
  var ipAddr: String = _

  @BeanProperty
  @Column(name = "error_code")
  var errorCode: String = _

  /**
   * The lazy fetch means the BankInfo row is loaded only when this field is first accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "bank_info_id")
  @BeanProperty
  var bankInfo: BankInfo = _
}

object RejectedBankAccount extends Crud[RejectedBankAccount]
