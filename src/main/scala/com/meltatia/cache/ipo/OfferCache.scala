/*
 * Supplies a DbCache of cacheable offers with a loader by key and an expiry taken from
 * configuration; the singleton binds it to the shared store.
 */
package com.meltatia.cache.ipo

import com.meltatia.store._
import _root_.com.meltatia.model.offer.Offer
import net.liftweb.util.TimeHelpers._
import com.meltatia.config.CoreConfig

class OfferCache(namespace: String, store: Store) extends DbCache[CacheableOffer](namespace, store, CacheableOffer.version) {

  // expiration is configured in minutes; the cache wants whole seconds
  override val expirationSeconds = ((CoreConfig.userCountCacheExpiration.minutes: Long) / (1.seconds: Long)).toInt

  def fetch(key: String): Option[CacheableOffer] = {
    // A key with no matching offer yields None rather than an error.
    Offer.find(key).map(_.toCacheable)
  } 
}

object OfferCache extends OfferCache("offers", SharedStore)
