/*
 * Holds one user's cached alerts, an empty list when created without any.
 */
package com.meltatia.cache.alert

import com.meltatia.cache.Cacheable

case class CachedAlerts(val alerts: List[CacheableUserAlert] = Nil) extends Cacheable
