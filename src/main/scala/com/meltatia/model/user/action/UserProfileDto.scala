/*
 * Adds email, occupation and promotion-consent fields to the billing data. Its email check runs
 * the declared constraints, then tests the repeat field and uniqueness inside a read-only
 * transaction.
 */
package com.meltatia.model.user.action

import com.meltatia.model._
import hibernate._
import com.meltatia.i18n.Bundle
import user._

import net.liftweb._
import http._
import js._
import JsCmds._
import JE._
import util.Helpers._

import scala.beans.BeanProperty

import scala.collection.JavaConversions._

trait UserProfileDto extends BillingDto with dtoValidation {
  import com.meltatia.web.fieldtype._

  @Checkbox
  @BeanProperty var allowOffersAndPromotions: String = "yes"
  @Text
  @BeanProperty var emailAddress: String = ""
  @Text(masked = true)
  @BeanProperty var emailAddressRepeat: String = ""
  @Select
  @BeanProperty var occupation: String = ""

  def validateEmail(namespace: Option[String]): Unit = {
    // With Some("reg"), errors go to reg_emailAddress and reg_emailAddressRepeat.
    val emailFieldName = if (namespace.isEmpty) "emailAddress" else "%s_emailAddress".format(namespace.get)
    validate(List("emailAddress"), namespace)
    Hibernate.txReadOnly {
      // Any error already recorded in S for this request, not just from this call, skips the
      // mismatch and database checks.
      if (S.errors.isEmpty) {
        if (emailAddress != emailAddressRepeat)
          S.error("%sRepeat".format(emailFieldName), Bundle.getString("ipo.email_mismatch"))
        if (EmailAddress.isDefined(("address" -> emailAddress)))
          S.error(emailFieldName, Bundle.getString("ipo.email_address_unique"))
      }
    }
  }
}
