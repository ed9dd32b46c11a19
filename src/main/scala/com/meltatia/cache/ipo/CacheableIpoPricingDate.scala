/*
 * Holds an offer's pricing details in a cacheable form that keeps prices as strings. The
 * companion's create takes Price values and stores each amount's string form. The case class's
 * accessors rebuild Price values from those strings, and priceRange formats the two bounds
 * together.
 */
package com.meltatia.cache.ipo

import com.meltatia.cache.Cacheable
import com.meltatia.util.{Formatting, Price}

object CacheableIpoPricingDate {
  val version = 1

  def create(
    offerId: String,
    priceStr: Option[Price] = None,
    priceRangeLowStr: Option[Price] = None,
    priceRangeHighStr: Option[Price] = None,
    pricingEstimatedOpenAt: Option[Long] = None,
    pricingWindowOpensAt: Option[Long] = None,
    pricingWindowClosesAt: Option[Long] = None,
    inRange: Option[Boolean] = None,
    mustConfirm: Option[Boolean] = None,
    admissionStamp: Option[String] = None
  ) =
    // Each Price is reduced to its amount's toString, and an absent price stays None; timestamps,
    // flags and the stamp pass through unchanged.
    CacheableIpoPricingDate(
      offerId      = offerId,
      priceStr      = priceStr.map(_.amount.toString),
      priceRangeLowStr  = priceRangeLowStr.map(_.amount.toString),
      priceRangeHighStr = priceRangeHighStr.map(_.amount.toString),
      pricingEstimatedOpenAt  = pricingEstimatedOpenAt,
      pricingWindowOpensAt  = pricingWindowOpensAt,
      pricingWindowClosesAt = pricingWindowClosesAt,
      inRange        = inRange,
      mustConfirm    = mustConfirm,
      admissionStamp = admissionStamp
    )
}

case class CacheableIpoPricingDate(
  offerId: String,
  priceStr: Option[String] = None,
  priceRangeLowStr: Option[String] = None,
  priceRangeHighStr: Option[String] = None,
  pricingEstimatedOpenAt: Option[Long] = None,
  pricingWindowOpensAt: Option[Long] = None,
  pricingWindowClosesAt: Option[Long] = None,
  inRange: Option[Boolean] = None,
  mustConfirm: Option[Boolean] = None,
  admissionStamp: Option[String] = None
) extends Cacheable with Formatting {
  /**
   * Absent strings yield None rather than a Price.
   */
  def price = priceStr map(Price(_))
  def priceRangeLow = priceRangeLowStr map(Price(_))
  def priceRangeHigh = priceRangeHighStr map(Price(_))
  /**
   * Yields None unless both bounds are present; with both set, each is rendered by
   * toCurrencyString and joined as "low - high".
   */
  def priceRange: Option[String] =
    for {
      low <- priceRangeLow
      high <- priceRangeHigh
    } yield "%s - %s".format(low.toCurrencyString, high.toCurrencyString)
}
