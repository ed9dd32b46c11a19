/*
 * Maps a billing record onto the trans_pod_billing_details table as a JPA entity: bank account and
 * routing numbers, holder name and address, card details and status flags. With single-table
 * inheritance any subclasses share this table and are told apart by the "type" column, and plain
 * rows carry "TransPodBillingDetail". The companion object extends Crud typed to this entity.
 */
package com.meltatia.model.account

import beans.BeanProperty
import com.meltatia.model.component.Address
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.{EncryptedField, Crud}
import com.meltatia.web.fieldtype.{Select, Text}
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.unsorted.BillingDetailVersion
import java.util

@Entity
@Table(name = "trans_pod_billing_details")
@Inheritance(strategy = (InheritanceType.SINGLE_TABLE))
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("TransPodBillingDetail")
class TransPodBillingDetail extends LObjectExtended {
  /**
   * Both number columns are mapped through the custom Hibernate user type named here rather than
   * as plain strings, so they are held as EncryptedField values.
   */
  @BeanProperty @Text @Column(name = "account_number") @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var accountNumber: EncryptedField = null //encryptedField
  @BeanProperty @Text @Column(name = "routing_number") @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var routingNumber: EncryptedField = null //encryptedField
  @BeanProperty @Text @Column(name = "first_name") var firstName: String = null
  @BeanProperty @Text @Column(name = "last_name") var lastName: String = null
  @BeanProperty @Embedded
  var address: Address = null
  @BeanProperty @Column(name = "checksum") var checksum: String = null
  @BeanProperty @Column(name = "verification_result_code") var verificationResultCode: String = null
  /**
   * Scala's `_` initializer leaves these flags false until they are set.
   */
  @BeanProperty @Column(name = "is_company") var isCompany: Boolean = _
  @BeanProperty @Column(name = "savings_account") var savingsAccount: Boolean = _
  @BeanProperty @Text @Column(name = "ip_addr") var ipAddr: String = null
  @BeanProperty @Column(name = "status") var status: String = null
  @BeanProperty @Version @Column(name = "version")
  var version = 0L

  @BeanProperty @Column(name = "is_complete") var isComplete: Boolean = _

  //this is for all the billing providing information
  @BeanProperty @Select @Column(name = "card_type") var cardType: String = null
  @BeanProperty @Text @Column(name = "billing_phone") var billingPhone: String = null
  @BeanProperty @Text @Column(name = "issuer_phone") var issuerPhone: String = null
  @BeanProperty @Select @Column(name = "expiration_month") var expirationMonth: String = null
  @BeanProperty @Select @Column(name = "expiration_year") var expirationYear: String = null

  /**
   * BillingDetailVersion owns the link through its billingDetail field, and only refresh cascades,
   * so versions must be saved on their own. The set starts empty rather than null.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "billingDetail")
  var billingDetailVersions : java.util.Set[BillingDetailVersion] = new util.HashSet[BillingDetailVersion]()
}

object TransPodBillingDetail extends Crud[TransPodBillingDetail] {

}
