/*
 * Builds an all-string copy of an IpoPricingDate for the web layer and holds those fields. The
 * companion's apply copies ids, names and prices, and formats the three dates as MM/dd/yyyy HH:mm,
 * falling back to an empty string for anything else. mustConfirm keeps the confirmation flag as
 * "yes" or "no", and the two helper methods read and write it.
 */
package com.meltatia.model.ipo.action

import scala.beans.BeanProperty
import org.joda.time.format.DateTimeFormat
import org.joda.time.DateTime
import com.meltatia.model.ipo.IpoPricingDate
import com.meltatia.web.fieldtype.{Checkbox, Text, Select}

object IpoPricingDateDto {

  def apply(pd: IpoPricingDate) = {
    val formatter = DateTimeFormat forPattern "MM/dd/yyyy HH:mm"

    val dto = new IpoPricingDateDto()
    dto.pricingDateId = pd.id
    dto.offerName = pd.getOrganization.getName
    dto.offerId = pd.getOffer.id
    // A null date fails the DateTime type pattern and takes the empty-string case, so toString is
    // never called on null.
    dto.pricingDate = pd.getPricingDate match {
      case dt: DateTime =>
        dt.toString(formatter)
      case _ => ""
    }
    dto.price = pd.getPrice.toString
    dto.priceRangeLow = pd.getPriceRangeLow.toString()
    dto.priceRangeHigh = pd.getPriceRangeHigh.toString
    dto.pricingStart = pd.getPricingStart match {
      case dt: DateTime =>
        dt.toString(formatter)
      case _ => ""
    }
    dto.pricingEnd = pd.getPricingEnd match {
      case dt: DateTime =>
        dt.toString(formatter)
      case _ => ""
    }
    // Confirmation is needed when the entity demands it or the price is out of range; a None range
    // result counts as in range.
    dto.mustConfirm = if (pd.getMustConfirm || pd.priceIsOutOfRange.getOrElse(false)) "yes" else "no"
    dto.admissionStamp = pd.getAdmissionStamp
    dto
  }
}

class IpoPricingDateDto {
  var pricingDateId: String = ""

  @Select
  @BeanProperty var offerId: String = ""

  @Text
  @BeanProperty var offerName: String = ""

  @Text
  @BeanProperty var price: String = ""

  @Text
  @BeanProperty var marketClosePrice: String = ""

  @Text
  @BeanProperty var followOnPrice: String = ""

  @Text
  @BeanProperty var admissionStamp: String = ""

  @Text
  @BeanProperty var pricingDate: String = ""

  @Text
  @BeanProperty var pricingStart: String = ""

  @Checkbox
  @BeanProperty var mustConfirm: String = "no"

  @Text
  @BeanProperty var pricingEnd: String = ""

  @Text
  @BeanProperty var priceRangeHigh: String = ""

  @Text
  @BeanProperty var priceRangeLow: String = ""

  @Text
  @BeanProperty var settleAt: String = ""

  def confirmationRequired: Boolean = { mustConfirm == "yes" }

  def setConfirmationRequired(must: Boolean) = { mustConfirm = if (must) "yes" else "no" }
}
