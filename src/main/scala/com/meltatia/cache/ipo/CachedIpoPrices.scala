/*
 * Supplies the store namespace used for cached IPO prices.
 */
package com.meltatia.cache.ipo

trait CachedIpoPrices {
  def namespace = "ipo_price"
}

object CachedIpoPrices extends CachedIpoPrices
