/*
 * Keeps each user's alerts in the shared store, newest first. fetch supplies nothing, and store
 * reads the current list, prepends the new alert and writes it back with a three-hour expiry.
 */
package com.meltatia.cache.alert

import com.meltatia.model.notices.UserAlert
import com.meltatia.store.SharedStore
import com.meltatia.store.{Store, CachingObjectRepository}

class UserAlertCache(namespace: String, store: Store) extends CachingObjectRepository[CachedAlerts](namespace, store) {

  /**
   * Expiry in seconds: 3 * 60 * 60 = 10800, three hours.
   */
  val CACHE_EXPIRATION_SECONDS = 3 * 60 * 60

  // Never fetch; alerts only exist in the cache
  override def fetch(key: String): Option[CachedAlerts] = None

  /**
   * The lock keeps this read-prepend-write on this instance from losing alerts added at the same
   * time.
   */
  def store(userId: String, alert: UserAlert): Unit = synchronized {
    val cacheableAlert = CacheableUserAlert(alert)
    val cachedAlerts = find(userId).getOrElse(new CachedAlerts())

    store(userId, new CachedAlerts(cacheableAlert :: cachedAlerts.alerts), CACHE_EXPIRATION_SECONDS)
  }
}

object UserAlertCache extends UserAlertCache("userAlert", SharedStore)
