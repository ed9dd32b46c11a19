/*
 * Holds the date-of-birth parts and the SSN. It checks that the SSN passes its constraints and is
 * not already stored, matching on its MD5 hex digest in PrivateInfo.
 */
package com.meltatia.model.user.action

import com.meltatia.model._
import hibernate._
import com.meltatia.i18n.Bundle
import user._
import com.meltatia.util.HashHelper

import net.liftweb._
import http._
import js._
import JsCmds._
import JE._
import util.Helpers._

import scala.beans.BeanProperty

import scala.collection.JavaConversions._

trait UserSensitiveDto extends dtoValidation {
  import com.meltatia.web.fieldtype._
  @Select
  @BeanProperty var dobMonth: String = ""
  @Select
  @BeanProperty var dobYear: String = ""
  @Select
  @BeanProperty var dobDay: String = ""
  @Text(masked = true)
  @BeanProperty var ssn: String = ""

  /**
   * Date of birth as year-month-day.
   */
  def sqlDateString = "%s-%s-%s".format(dobYear, dobMonth, dobDay)

  def validateSSN(namespace: Option[String]): Unit = {
    // With Some("x"), the error field is x_ssn.
    val fieldName = if (namespace.isEmpty) "ssn" else "%s_ssn".format(namespace.get)
    validate(List("ssn"), namespace)

    // Unlike the email check, this lookup runs even when the constraint validation above has
    // already reported errors.
    Hibernate.txReadWrite {
      val privateInfo = PrivateInfo.findByProperty("ssnDigest" -> HashHelper.md5Hex(ssn))
      privateInfo isDefined match {
        case true => S.error(fieldName, Bundle.getString("ipo.ssn_unique"))
        case _ =>
      }
    }
  }
}
