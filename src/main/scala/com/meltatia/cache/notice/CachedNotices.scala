/*
 * Mixin whose notices return an empty list for any user unless overridden.
 */
package com.meltatia.cache.notice

trait CachedNotices {
  def notices(userId: String): List[NoticeCache] = Nil
}

object CachedNotices
