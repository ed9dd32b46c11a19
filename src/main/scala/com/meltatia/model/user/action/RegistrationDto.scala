package com.meltatia.model.user.action

import com.meltatia.validation._
import _root_.net.liftweb.common._
import org.joda.time.format.DateTimeFormat
import com.meltatia.model.unsorted.ConfirmationNumber
import javax.validation.constraints._
import com.meltatia._
import org.joda.time.DateTime
import util.Copyable
import net.liftweb.util.ControlHelpers._
import i18n.Bundle
import model.hibernate.Hibernate
import web.fieldtype.{Password, Checkbox}
import net.liftweb.http.S
import beans.BeanProperty

/**
 * Represents registration dto
 */
@FieldMatchList(Array(//
  new FieldMatch(first = "password", second = "passwordRepeat", uiField = "passwordRepeat", message = "{ipo.password_mismatch}"), //
  new FieldMatch(first = "emailAddress", second = "emailAddressRepeat", uiField = "emailAddressRepeat", message = "{ipo.email_mismatch}")))
class RegistrationDto extends Copyable
with UserProfileDto
with UserDto
with UserSensitiveDto {
  /**
   * Date portion of Date of Birth. Hour, min, sec and millis are not used.
   */
  def date: Option[DateTime] = Box.box2Option(tryo {
    // tryo turns a parse failure into None, so a malformed or missing date string never throws
    // here.
    RegistrationDto.formatter.parseDateTime(sqlDateString)
  })

  @Checkbox
  @BeanProperty
  var depositAgree: String = "no"

  @Password
  @Size(min = 8, max = 255, message = "{ipo.password_policy_char_enforce}")
  @BeanProperty
  var password: String = ""

  @Password
  @BeanProperty
  var passwordRepeat: String = ""

  @Checkbox
  @Pattern(regexp = "yes", message = "{ipo.accepts_tos}")
  @BeanProperty
  var termsAndConditions: String = "no"

  @BeanProperty
  var confirmation: ConfirmationNumber = _

  /**
   * Validate password
   * @param namespace Namespaces are used when there are two forms on a webpage which have the same field names.
   */
  def validatePassword(namespace: Option[String]) {
    // With namespace Some("a") the field is "a_password", and a mismatch is reported on
    // "a_passwordRepeat".
    val passwordFieldName = if (namespace.isEmpty) "password" else "%s_password".format(namespace.get)
    this.validate(List("password"), namespace)
    Hibernate.txReadOnly({
      // Only compare passwords if valid up to this point
      if (S.errors.isEmpty && !password.equals(passwordRepeat)) S.error("%sRepeat".format(passwordFieldName), Bundle.getString("ipo.password_mismatch"))
    })
  }

}

object RegistrationDto {
  /**
   * Parses strings such as "1980-05-17".
   */
  val formatter = DateTimeFormat.forPattern("YYYY-MM-dd");
}
