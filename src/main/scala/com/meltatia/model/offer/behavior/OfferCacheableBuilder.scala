/*
 * Turns the mixing class's offer into a CacheableOffer by its runtime subtype; any offer other
 * than AllocatedOffer or CsopOffer throws RuntimeException.
 */
package com.meltatia.model.offer.behavior

import com.meltatia.cache.ipo.CacheableOffer
import com.meltatia.model.offer.{AllocatedOffer, CsopOffer, Offer}

trait OfferCacheableBuilder {
  def offer: Offer

  def toCacheable: CacheableOffer = offer match {
    case allocated: AllocatedOffer => CacheableOffer(allocated)
    case csop: CsopOffer => CacheableOffer(csop)
    case _ => throw new RuntimeException("What kind of (offer) sorcery is this?")
  }
}
