/*
 * Holds a form's identity and address inputs as bean properties checked by Bean Validation, and
 * converts the name and address part into an ExperianDto. Every field starts as an empty string,
 * so a required field left blank fails its @Size minimum instead of being null.
 */
package com.meltatia.model.user.action

import scala.beans.BeanProperty
import javax.validation.constraints.{Digits, Size}
import com.meltatia.web.fieldtype.{Hidden, Text}
import com.meltatia.validation.AntiPattern

class ExperianUpdateDto {
  @Hidden
  @BeanProperty
  var uidShowVerifyUser = ""

  @Text
  @Size(min = 1, max = 255, message = "{ipo.first_name_not_null}")
  @BeanProperty
  var firstName = ""

  @Text
  @BeanProperty
  var middleInitial = ""

  @Text
  @Size(min = 1, max = 255, message = "{ipo.last_name_not_null}")
  @BeanProperty
  var lastName = ""

  @Text
  @BeanProperty
  var otherLastName = ""

  /**
   * Only the length is checked: exactly 10 characters, with no check on the date format here.
   */
  @Text
  @Size(min = 10, max = 10, message = "{ipo.dob_year_not_null}")
  @BeanProperty
  var dateOfBirth = ""

  @Text
  @Digits(integer = 17, fraction = 0, message = "{ipo.numeric_value}")
  @Size(min = 9, max = 9, message = "{ipo.ssn_not_null}")
  @BeanProperty
  var ssn: String = ""

  /**
   * The case-insensitive pattern rejects forms such as "PO Box", "P.O. Box" and "p.o.box".
   */
  @Text
  @Size(min = 1, max = 255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp = "(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  @BeanProperty
  var address1 = ""

  /**
   * A minimum of 0 lets this line be empty, but any text given is still screened for PO boxes.
   */
  @Text
  @Size(min = 0, max = 255, message = "{ipo.address_not_null}")
  @AntiPattern(regexp = "(?i)p\\.? ?o\\.? *box", message = "{ipo.address_not_po_box}")
  @BeanProperty
  var address2 = ""

  @Text
  @Size(min = 1, max = 255, message = "{ipo.city_not_null}")
  @BeanProperty
  var city = ""

  @Text
  @Size(min = 1, max = 255, message = "{ipo.state_not_null}")
  @BeanProperty
  var state = ""

  /**
   * Exactly five characters, all digits, as in "02139".
   */
  @Text
  @Digits(integer = 5, fraction = 0, message = "{ipo.numeric_value}")
  @Size(min = 5, max = 5, message = "{ipo.zip_length}")
  @BeanProperty
  var zip = ""

  /**
   * Copies only the name and address fields; dateOfBirth, ssn and uidShowVerifyUser are not passed
   * on.
   */
  def toExperianDto : ExperianDto = {
    val dto = new ExperianDto
    dto.firstName = firstName
    dto.middleInitial = middleInitial
    dto.lastName = lastName
    dto.otherLastName = otherLastName
    dto.address1 = address1
    dto.address2 = address2
    dto.city = city
    dto.state = state
    dto.zip = zip
    dto
  }
}
