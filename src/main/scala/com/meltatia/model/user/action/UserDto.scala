/*
 * Holds the form-bound personal, address and employer fields of a user registration and checks the
 * employer part. Each bean field starts empty and carries a field-type annotation.
 * validateEmploymentInfo reads the employer fields and reports any failures as Lift errors.
 * copyAsInstanceOf moves the filled values into a newly built model object.
 */
package com.meltatia.model.user.action

import com.meltatia.model._

import net.liftweb._
import http._
import js._
import JsCmds._
import JE._
import util.Helpers._

import scala.beans.BeanProperty

import scala.collection.JavaConversions._

trait UserDto extends dtoValidation {
  import com.meltatia.i18n
  import com.meltatia.web.fieldtype._

  @Text
  @BeanProperty var firstName: String = ""
  @Text
  @BeanProperty var middleInitial: String = ""
  @Text
  @BeanProperty var lastName: String = ""
  @Text
  @BeanProperty var otherLastName: String = ""
  @Text
  @BeanProperty var phoneNumber: String = ""
  @Text
  @BeanProperty var address1: String = ""
  @Text
  @BeanProperty var address2: String = ""
  @Text
  @BeanProperty var city: String = ""
  @Select
  @BeanProperty var state: String = ""
  @Text
  @BeanProperty var zip: String = ""
  @Text
  @BeanProperty var employerName: String = ""
  @Text
  @BeanProperty var employerAddress: String = ""
  @Text
  @BeanProperty var employerCity: String = ""
  @Select
  @BeanProperty var employerState: String = ""
  @Text
  @BeanProperty var employerZip: String = ""
  var ipAddr: String = "127.0.0.1"

  def validateEmploymentInfo(): Unit = {

    val nameInvalid = employerName.isEmpty
    val addressInvalid = employerAddress.isEmpty
    val cityInvalid = employerCity.isEmpty
    val stateInvalid = employerState.isEmpty
    // An empty zip fails both this check and the numeric one below, so it raises two errors on
    // employerZip; "1234a" fails only the numeric check.
    val zipLengthInvalid = (employerZip.length != 5)
    val zipNotNumeric = !employerZip.matches("""[0-9]+""")

    // report an error for each failed check
    for (s <- List(
      (nameInvalid, "employerName", "ipo.employer_name_not_null"),
      (addressInvalid, "employerAddress", "ipo.employer_address_not_null"),
      (cityInvalid, "employerCity", "ipo.employer_city_not_null"),
      (stateInvalid, "employerState", "ipo.employer_state_not_null"),
      (zipLengthInvalid, "employerZip", "ipo.employer_zip_length"),
      (zipNotNumeric, "employerZip", "ipo.numeric_value"))) {
      // Error ids are prefixed, so a blank employer name is reported under
      // registration_employerName with the bundle text for its key.
      if (s._1) S.error("registration_%s".format(s._2), i18n.Bundle(s._3))
    }

  }

  def copyAsInstanceOf[A<:LObject](implicit mf: Manifest[A]): A = {
     // The erased class is instantiated reflectively, so A needs an accessible no-argument
     // constructor or this throws before any copying happens.
     val target = mf.erasure.newInstance.asInstanceOf[A]
     target.safeCopyFrom(this)
     target 
  }

}
