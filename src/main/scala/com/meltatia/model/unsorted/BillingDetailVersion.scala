/*
 * Maps rows of billing_detail_versions to a Hibernate entity. Each row holds bank account,
 * routing, card expiry, name, phone and encrypted address fields, plus status, a version number
 * and a lazily loaded link to its BillingDetail. With single-table inheritance, any subclasses
 * live in the same table and the type column tells them apart. The companion object is this
 * entity's Crud helper.
 */
package com.meltatia.model.unsorted

import scala.beans.BeanProperty
import org.hibernate.annotations.{Type => HibernateType}
import javax.persistence._
import com.meltatia.model._
import hibernate.Crud
import component.EncryptedAddress

/**
 * Rows whose type column reads BillingDetailVersion load as this class, and any subclass shares
 * the table under its own discriminator value.
 */
@Entity
@Table(name = "billing_detail_versions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("BillingDetailVersion")
class BillingDetailVersion() extends LObjectExtended() {

  @Column(name = "account_number")
  @BeanProperty
  var accountNumber: String = _

  @Column(name = "routing_number")
  @BeanProperty
  var routingNumber: String = _

  @Column(name = "first_name")
  @BeanProperty
  var firstName: String = _

  @Column(name = "last_name")
  @BeanProperty
  var lastName: String = _

  /**
   * The embedded EncryptedAddress puts its columns in this same table, not a separate one.
   */
  @Embedded()
  @BeanProperty
  var address: EncryptedAddress = _

  @Column(name = "checksum")
  @BeanProperty
  var checksum: String = _

  /**
   * Starts as None, and the named custom type converts the Option to and from the column.
   */
  @Column(name = "verification_result_code")
  @HibernateType(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var verificationResultCode: Option[Long] = None

  @Column(name = "is_company")
  @BeanProperty
  var isCompany: Boolean = _

  @Column(name = "savings_account")
  @BeanProperty
  var savingsAccount: Boolean = _

  @Column(name = "ip_addr")
  @BeanProperty
  var ipAddr: String = _

  @Column(name = "status")
  @BeanProperty
  var status: String = _

  @Column(name = "version")
  @BeanProperty
  var version: Long = _

  @Column(name = "is_complete")
  @BeanProperty
  var isComplete: Boolean = _

  @Column(name = "expiration")
  @BeanProperty
  var expiration: String = _

  @Column(name = "card_type")
  @BeanProperty
  var cardType: String = _

  @Column(name = "billing_phone")
  @BeanProperty
  var billingPhone: String = _

  @Column(name = "issuer_phone")
  @BeanProperty
  var issuerPhone: String = _

  @Column(name = "expiration_month")
  @BeanProperty
  var expirationMonth: String = _

  @Column(name = "expiration_year")
  @BeanProperty
  var expirationYear: String = _

  // ManyToOne relationships

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "billing_detail_id")
  @BeanProperty
  var billingDetail: BillingDetail = _
}
object BillingDetailVersion extends Crud[BillingDetailVersion]
