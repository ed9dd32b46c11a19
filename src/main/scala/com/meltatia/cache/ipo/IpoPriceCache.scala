/*
 * A cacheable IPO price with its pricing time and window close time.
 */
package com.meltatia.cache.ipo

import com.meltatia.cache.Cacheable

case class IpoPriceCache(
  val price: String,
  val pricedAt: Long,
  val windowClosesAt: Long) extends Cacheable
