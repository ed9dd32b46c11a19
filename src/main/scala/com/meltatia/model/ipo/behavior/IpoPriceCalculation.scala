/*
 * Tests whether an IpoPrice's price lies inclusively within its organization's pricing-date range,
 * throwing if either lookup is empty.
 */
package com.meltatia.model.ipo.behavior

import com.meltatia.model.ipo.{IpoPricingDate, IpoPrice}

trait IpoPriceCalculation {
  protected def ipoPrice:IpoPrice

  def isPriceWithinRange = {
    val pricingDate = IpoPricingDate.findByProperty("organization.id" -> ipoPrice.organization.id).get
    ipoPrice.price.get <= pricingDate.priceRangeHigh && ipoPrice.price.get >= pricingDate.priceRangeLow
  }
}
