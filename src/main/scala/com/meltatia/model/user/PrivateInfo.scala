/*
 * Maps a user's private details to the private_infos table through Hibernate. SSN, date of birth
 * and phone number go through an encrypting column type, while MD5 hex digests of the SSN, its
 * last four characters and the phone number sit in plain columns. The digests are not updated on
 * their own; createDigests or setSocialSecurityNumberAndDigests must run after the source fields
 * change.
 */
package com.meltatia.model.user

import scala.beans.BeanProperty
import com.meltatia.model.component.EncryptedAddress
import org.joda.time.DateTime
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.util.{HashHelper}
import com.meltatia.model.hibernate.{Crud, EncryptedField}
import com.meltatia.model.hibernate.EncryptedField._
import com.meltatia.model.LObjectExtended

@Entity
@Table(name="private_infos")
class PrivateInfo extends LObjectExtended {

  @BeanProperty
  @Column(name="ssn")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var ssn:EncryptedField  = _

  @BeanProperty
  @Column(name="date_of_birth")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var dateOfBirth:EncryptedField  = _

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="accepted_at")
  var acceptedAt:DateTime = _

  @BeanProperty
  @Column(name="accepted_from_ipaddr")
  var acceptedFromIpaddr:String  = _

  @BeanProperty
  @Column(name="default_payment_account_type")
  var defaultPaymentAccountType:String = _

  @BeanProperty
  @Column(name="ssn_digest")
  var ssnDigest:String = _

  @BeanProperty
  @Column(name="last_4_ssn_digest")
  var last4SsnDigest:String = _

  @BeanProperty
  @Column(name="phone_number")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var phoneNumber:EncryptedField = _

  @BeanProperty
  @Column(name="phone_number_digest")
  var phoneNumberDigest:String = _

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="phone_number_updated_at")
  var phoneNumberUpdatedAt:DateTime = _

  /**
   * The owning user is loaded only when first accessed.
   */
  @BeanProperty
  @ManyToOne(fetch= FetchType.LAZY)
  @JoinColumn(name="user_id")
  var user:User = _

  /**
   * The address columns are stored in this same private_infos row.
   */
  @BeanProperty
  @Embedded
  var address : EncryptedAddress = _

  def createDigests() = {
    ssnDigest = HashHelper.md5Hex(ssn)
    last4SsnDigest  = HashHelper.md5Hex(ssnLastFour)
    phoneNumberDigest  = HashHelper.md5Hex(phoneNumber)
  }

  /**
   * For example, an ssn value of "123456789" gives "6789". A shorter value comes back whole, and a
   * missing field or value gives null.
   */
  def ssnLastFour: String = if (ssn != null && ssn.value != null) ssn.value.takeRight(4) else null

  def setSocialSecurityNumberAndDigests(inputSsn:String) =  {
    ssn = inputSsn
    ssnDigest = HashHelper.md5Hex(inputSsn)
    // This leaves phoneNumberDigest unchanged, and inputSsn must not be null, since takeRight is
    // called on it.
    last4SsnDigest = HashHelper.md5Hex(inputSsn.takeRight(4))
  }

}

object PrivateInfo extends Crud[PrivateInfo]
