package com.meltatia.services.ach

import org.junit.Test
import org.junit.Assert._
import com.meltatia.cache.CacheableString
import com.meltatia.cache.services.ach.lyons.LyonsCodeTranslationCache
import com.meltatia.store.RedisStore

/** ABA routing checks (AchValidator) and the Lyons status-code cache over Redis. */
class AchServicesTest {
  val valid = "011000015"
  val invalid = "011000016"

  /** ach.lyons.enabled is on in the settings: the check goes through the bank-data service client. */
  @Test def verifyABAChecksTheNumberThroughTheService() {
    assertTrue(AchValidator.verifyABA(valid))
    assertFalse(AchValidator.verifyABA(invalid))
  }

  @Test def lyonsCodeTranslationIsFetchedOnceThenServedFromRedis() {
    val code = (900000000 + (System.nanoTime % 99999999).abs).toString
    val key = LyonsCodeTranslationCache.toKey(code)
    try {
      assertEquals(None, RedisStore.get(key))
      val fetched = LyonsCodeTranslationCache.find(code)
      assertTrue(fetched.get.str.contains(code))
      assertTrue(RedisStore.get(key).get.contains(fetched.get.str))
      // a value already in Redis wins over the service
      LyonsCodeTranslationCache.store(code, CacheableString("cached text"))
      assertEquals(Some(CacheableString("cached text")), LyonsCodeTranslationCache.find(code))
    } finally RedisStore.delete(key)
  }
}
