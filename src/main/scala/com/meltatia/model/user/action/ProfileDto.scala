/*
 * Describes a user-profile form as a bean: each getter returns a field from the mixed-in traits,
 * and its annotations set both the widget used for the field and the Bean Validation rules it must
 * pass. The widgets are a plain or masked text box, a select, a checkbox or a hidden field. Field
 * rules sit on the getters, while the class-level FieldMatch compares two fields together. The
 * companion object holds a shared Joda date formatter.
 */
package com.meltatia.model.user.action

import org.joda.time.format.DateTimeFormat

import org.hibernate.validator.constraints.Email

import com.meltatia.util.Copyable
import com.meltatia.web.fieldtype.Checkbox
import com.meltatia.web.fieldtype.Hidden
import com.meltatia.web.fieldtype.Select
import com.meltatia.web.fieldtype.Text
import com.meltatia.validation.FieldMatchList
import com.meltatia.validation.FieldMatch
import com.meltatia.validation.AntiPattern

import javax.validation.constraints.Digits
import javax.validation.constraints.Size

object ProfileDto {
  /**
   * Formats and parses four-digit year, two-digit month and day, joined by hyphens.
   */
  val formatter = DateTimeFormat.forPattern("YYYY-MM-dd")
}

// Fails when emailAddress and emailAddressRepeat differ, and attaches the mismatch message to the
// repeat field.
@FieldMatchList(Array(
  new FieldMatch(first = "emailAddress", second = "emailAddressRepeat", uiField = "emailAddressRepeat", message = "{ipo.email_mismatch}")
))
class ProfileDto extends Copyable with UserDto with UserProfileDto {
  @Checkbox
  override def getAllowOffersAndPromotions = allowOffersAndPromotions

  @Text @Email(message = "{ipo.email_address_format}")
  @Size(min=1,max=255, message = "{ipo.email_address_not_null}")
  override def getEmailAddress = emailAddress
 
  /**
   * Masked so the repeat must be typed rather than copied from the visible address.
   */
  @Text(masked=true)
  override def getEmailAddressRepeat = emailAddressRepeat

  @Select 
  @Size(min=1, max=255, message = "{ipo.occupation_not_null}")
  override def getOccupation = occupation

  @Hidden
  override def getAccount = account

  // ACH form bindings

  @Text(masked=true)
  override def getRoutingNumber = routingNumber

  @Text(masked=true)
  override def getAchAccountNumber = achAccountNumber

  @Text
  override def getAchNameOnAccountFirst = achNameOnAccountFirst

  @Text
  override def getAchNameOnAccountLast = achNameOnAccountLast

  @Text
  override def getAccountDescription = accountDescription
  
  // Credit card form bindings
  
  @Text(masked=true)
  override def getCcAccountNumber = ccAccountNumber

  @Text
  override def getCcNameOnAccountFirst = ccNameOnAccountFirst

  @Text
  override def getCcNameOnAccountLast = ccNameOnAccountLast
  
  @Select 
  override def getExpirationMonth = expirationMonth

  @Select 
  override def getExpirationYear = expirationYear

  @Text
  override def getCcZip = ccZip
	
	// Address fields
	
  @Text
  @Size(min=1, max=255, message = "{ipo.first_name_not_null}")
  override def getFirstName = firstName

  @Text
  override def getMiddleInitial = middleInitial
	
  @Text
  @Size(min=1, max=255, message = "{ipo.last_name_not_null}")
  override def getLastName = lastName
  
  @Text
  override def getOtherLastName = otherLastName
  
  /**
   * Exactly ten characters, so an empty or longer value fails with the same message.
   */
  @Text
  @Size(min=10, max=10, message = "{ipo.phone_number_not_null}")
  override def getPhoneNumber = phoneNumber
	
  /**
   * Case-insensitive; rejects "P.O. Box", "PO box" and "pobox" anywhere in the line.
   */
  @Text
  @Size(min=1, max=255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp="(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  override def getAddress1 = address1

  /**
   * Minimum 0 lets the second line stay empty, but it still gets the PO box check.
   */
  @Text
  @Size(min=0, max=255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp="(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  override def getAddress2 = address2

  @Text
  @Size(min=1, max=255, message = "{ipo.city_not_null}")
  override def getCity = city

  @Select
  @Size(min=1, max=255, message = "{ipo.state_not_null}")
  override def getState = state

  /**
   * Digits and Size together need exactly five digits: "1234" fails the length rule and "1234a"
   * fails the numeric rule.
   */
  @Text
  @Digits(integer=5, fraction=0, message = "{ipo.numeric_value}")
  @Size(min=5, max=5, message = "{ipo.zip_length}")
  override def getZip = zip

  /**
   * Employer fields only have a maximum, so an empty value is accepted.
   */
  @Text
  @Size(max=255, message = "{ipo.employer_name_not_null}")
  override def getEmployerName = employerName

  @Text
  @Size(max=255, message = "{ipo.employer_address_not_null}")
  override def getEmployerAddress = employerAddress

  @Text
  @Size(max=255, message = "{ipo.employer_city_not_null}")
  override def getEmployerCity = employerCity

  @Select
  @Size(max=255, message = "{ipo.employer_state_not_null}")
  override def getEmployerState = employerState

  @Text
  override def getEmployerZip = employerZip
	
}
