/*
 * Maps one row of the experian_submissions table through JPA and Hibernate annotations, holding a
 * person's name, address and phone details together with the returned response, status, OFAC and
 * error codes, and follow-up flags. The ssn, dob and yob columns and both XML payloads go through
 * a custom EncryptedFieldUserType, so they are held as EncryptedField values rather than strings.
 * The companion object mixes in Crud and passes saving on to the instance.
 */
package com.meltatia.model.experian

import javax.persistence._
import scala.beans.BeanProperty
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.{EncryptedField, Crud}
import com.meltatia.model.user.NormalUser
import com.meltatia.model.LObjectExtended

@Entity
@Table(name="experian_submissions")
class ExperianSubmission extends LObjectExtended {

  @Column(name="last_name")
  @BeanProperty
  var lastName: String = null

  @Column(name="first_name")
  @BeanProperty
  var firstName: String = null

  @Column(name="street_address")
  @BeanProperty
  var streetAddress: String = null

  @Column(name="city")
  @BeanProperty
  var city: String = null

  @Column(name="state")
  @BeanProperty
  var state: String = null

  @Column(name="zip")
  @BeanProperty
  var zip: String = null

  @Type(`type`="com.meltatia.model.hibernate.EncryptedFieldUserType")
  @Column(name="ssn")
  @BeanProperty
  var ssn: EncryptedField = null

  @Type(`type`="com.meltatia.model.hibernate.EncryptedFieldUserType")
  @Column(name="dob")
  @BeanProperty
  var dob: EncryptedField = null

  @Type(`type`="com.meltatia.model.hibernate.EncryptedFieldUserType")
  @Column(name="yob")
  @BeanProperty
  var yob: EncryptedField = null

  @Column(name="response")
  @BeanProperty
  var response: String = null

  @Column(name="status")
  @BeanProperty
  var status: String = null

  /**
   * Defaults to None, and ofacFailed treats None as not failed; for example, a code of 14 passes
   * but a code of 2 fails.
   */
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  @Column(name="ofac_code")
  @BeanProperty
  var ofacCode: Option[Long] = None

  // a present OFAC code other than 1 or 14 counts as a failure
  def ofacFailed = ofacCode.isDefined && !Set(1L, 14L) .contains(ofacCode.get)

  @Column(name="ofac_entry")
  @BeanProperty
  var ofacEntry: String = null

  @Column(name="reason")
  @BeanProperty
  var reason: String = null

  /**
   * Both flags default to false, so a new submission starts unnotified and unresolved until code
   * sets them.
   */
  @Column(name="user_notified_of_failure")
  @BeanProperty
  var userNotifiedOfFailure: Boolean = false

  @Column(name="resolved")
  @BeanProperty
  var resolved: Boolean = false

  @Column (name="middle_initial")
  @BeanProperty
  var middleInitial: String = null

  @Lob
  @Column(name="xml_response")
  @BeanProperty
  @Type(`type`="com.meltatia.model.hibernate.EncryptedFieldUserType")
  var xmlResponse: EncryptedField = null

  @Lob
  @Column(name="xml_request")
  @BeanProperty
  @Type(`type`="com.meltatia.model.hibernate.EncryptedFieldUserType")
  var xmlRequest: EncryptedField = null

  @Column(name="error_code")
  @BeanProperty
  var errorCode: String = null

  @Column(name="pid_code")
  @BeanProperty
  var pidCode: String = null

  @Column(name="phone_number")
  @BeanProperty
  var phoneNumber: String = null

  @Column(name="assigned_to")
  @BeanProperty
  var assignedTo: String = null

  /**
   * Lazy fetching loads the user only on first access, so reading it after its Hibernate session
   * closes can fail.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="user_id")
  @BeanProperty
  var user: NormalUser = null
}

object ExperianSubmission extends Crud[ExperianSubmission] {
  /**
   * Delegates to the submission's own save, so passing null throws rather than saving nothing.
   */
  def save(submission : ExperianSubmission) {
    submission.save
  }
}
