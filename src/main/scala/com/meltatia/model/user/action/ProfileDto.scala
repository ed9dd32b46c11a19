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
   * Joda formatters are immutable, so one shared instance serves every caller.
   */
  val formatter = DateTimeFormat.forPattern("YYYY-MM-dd")
}

// Rejects the form unless both email entries are equal; the mismatch error is shown on the repeat
// field.
@FieldMatchList(Array(
  new FieldMatch(first = "emailAddress", second = "emailAddressRepeat", uiField = "emailAddressRepeat", message = "{ipo.email_mismatch}")
))
class ProfileDto extends Copyable with UserDto with UserProfileDto {
  @Checkbox
  var allowOffersAndPromotions:String = _

  /**
   * Size rejects an empty string, but Bean Validation treats null as valid, so this and the other
   * min=1 checks only catch blank input that was actually submitted.
   */
  @Text @Email(message = "{ipo.email_address_format}")
  @Size(min=1,max=255, message = "{ipo.email_address_not_null}")
  var emailAddress:String = _
 
  @Text(masked=true)
  var emailAddressRepeat:String = _

  @Select 
  @Size(min=1, max=255, message = "{ipo.occupation_not_null}")
  var occupation:String = _

  @Hidden
  var account:String = _

  // ACH form bindings

  @Text(masked=true)
  var routingNumber:String = _

  @Text(masked=true)
  var achAccountNumber:String = _

  @Text
  var achNameOnAccountFirst:String = _

  @Text
  var achNameOnAccountLast:String = _

  @Text
  var accountDescription:String = _
  
  // Credit card form bindings
  
  @Text(masked=true)
  var ccAccountNumber:String = _

  @Text
  var ccNameOnAccountFirst:String = _

  @Text
  var ccNameOnAccountLast:String = _
  
  @Select 
  var expirationMonth:String = _

  @Select 
  var expirationYear:String = _

  @Text
  var ccZip:String = _
	
	// Address fields
	
  @Text
  @Size(min=1, max=255, message = "{ipo.first_name_not_null}")
  var firstName:String = _

  @Text
  var middleInitial:String = _
	
  @Text
  @Size(min=1, max=255, message = "{ipo.last_name_not_null}")
  var lastName:String = _
  
  @Text
  var otherLastName:String = _
  
  /**
   * Exactly ten characters, so formatted input such as "555-123-4567" (12 characters) fails.
   */
  @Text
  @Size(min=10, max=10, message = "{ipo.phone_number_not_null}")
  var phoneNumber:String = _
	
  /**
   * The pattern matches "PO Box", "P.O. Box", "p o box" and "POBox", in any case.
   */
  @Text
  @Size(min=1, max=255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp="(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  var address1:String = _

  /**
   * min=0 lets the second address line stay empty.
   */
  @Text
  @Size(min=0, max=255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp="(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  var address2:String = _

  @Text
  @Size(min=1, max=255, message = "{ipo.city_not_null}")
  var city:String = _

  @Select
  @Size(min=1, max=255, message = "{ipo.state_not_null}")
  var state:String = _

  /**
   * Digits alone would accept "123", so Size pins the length to five.
   */
  @Text
  @Digits(integer=5, fraction=0, message = "{ipo.numeric_value}")
  @Size(min=5, max=5, message = "{ipo.zip_length}")
  var zip:String = _

  /**
   * Employer fields have no minimum, so they may be left empty.
   */
  @Text
  @Size(max=255, message = "{ipo.employer_name_not_null}")
  var employerName:String = _

  @Text
  @Size(max=255, message = "{ipo.employer_address_not_null}")
  var employerAddress:String = _

  @Text
  @Size(max=255, message = "{ipo.employer_city_not_null}")
  var employerCity:String = _

  @Select
  @Size(max=255, message = "{ipo.employer_state_not_null}")
  var employerState:String = _

  @Text
  var employerZip:String = _
	
  var ipAddr:String = _
}
