/*
 * A persisted billing record holds bank or card details, the payer's name and address, and status
 * flags, all stored as one row of billing_details. Account, routing and expiry fields pass through
 * an encrypting Hibernate user type, and a checksum string can be filled from any chosen field
 * values.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.{EncryptedField, Crud}
import java.util.Set
import com.meltatia.model.component.EncryptedAddress
import org.hibernate.annotations.Type
import com.meltatia.util.HashHelper
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.web.fieldtype.Text
import javax.persistence._
import java.util.HashSet

/**
 * Single-table inheritance: any subclasses share billing_details, and Hibernate writes
 * "BillingDetail" into the type column to tell these rows apart.
 */
@Entity
@Table(name = "billing_details")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "BillingDetail")
class BillingDetail extends LObjectExtended {

  @Text(masked = true)
  @Column(name = "account_number")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var accountNumber : EncryptedField = null
  
  @Text(masked = true)
  @Column(name = "routing_number")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var routingNumber : EncryptedField = null            
  
  @Column(name = "first_name")  
  @BeanProperty var firstName : String = null
  
  @Column(name = "last_name")   
  @BeanProperty var lastName : String = null

  @Embedded 
  @BeanProperty var address : EncryptedAddress = null

  @Column(name = "checksum") 
  @BeanProperty var checksum : String = null

  /**
   * Boxed java.lang.Long, so a null column stays null instead of becoming 0.
   */
  @Column(name = "verification_result_code") 
  @BeanProperty var verificationResultCode : java.lang.Long = null
 
  @Column(name = "is_company") 
  @BeanProperty var isCompany : Boolean = false
 
  @Column(name = "savings_account") 
  @BeanProperty var savingsAccount : Boolean = false
 
  @Column(name = "ip_addr") 
  @BeanProperty var ipAddr : String = null

  @Column(name = "status")  
  @BeanProperty var status : String = null

  /**
   * Mapped through PersistentLongOption, so the value is an Option and starts as None.
   */
  @Column(name = "version")
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var version = None : Option[Long]

  @Column(name = "is_complete") 
  @BeanProperty var isComplete : Boolean = false

  @Column(name = "card_type") 
  @BeanProperty var cardType : String = null

  @Column(name = "billing_phone") 
  @BeanProperty var billingPhone : String = null

  @Column(name = "issuer_phone") 
  @BeanProperty var issuerPhone : String = null
  
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @Column(name = "expiration_month")  
  @BeanProperty var expirationMonth : EncryptedField = null

  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @Column(name = "expiration_year")  
  @BeanProperty var expirationYear : EncryptedField = null

  /**
   * The billingDetail field on BillingDetailVersion owns this link, and only refresh cascades.
   * Saving or deleting this record does not touch its versions, which load lazily.
   */
  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy="billingDetail" )
  @BeanProperty var billingDetailVersions : Set[BillingDetailVersion] = new HashSet[BillingDetailVersion]()

  // MD5 of all given fields concatenated in order
  def setChecksumFromFields(fields : String*) {
    // The fields are joined with no separator, so "12" and "34" hash the same as "1234". A null
    // field adds the text "null".
    checksum = HashHelper.md5Hex(fields.foldLeft("") (_ + _))
  }

}

object BillingDetail extends Crud[BillingDetail] {
  val STATUS_NORMAL = "Normal"
}
