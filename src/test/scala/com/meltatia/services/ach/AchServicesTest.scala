package com.meltatia.services.ach

import org.junit.Test
import org.junit.Assert._
import com.meltatia.cache.CacheableString
import com.meltatia.cache.services.ach.lyons.LyonsCodeTranslationCache
import com.meltatia.config.CoreConfig
import com.meltatia.services.ach.lyons.ABAServiceStub
import com.meltatia.store.RedisStore

/** ABA routing checks (AchValidator) and the Lyons status-code cache over Redis. */
class AchServicesTest {
  val valid = "011000015"
  val invalid = "011000016"

  /**
   * ach.lyons.enabled is read once, as a val (RedisConfig.getBool never sees Redis), and is false in
   * the settings: every routing number passes without a call.
   */
  @Test def verifyABAWithLyonsDisabledPassesEveryNumber() {
    assertFalse(CoreConfig.achLyonsEnabled)
    assertTrue(AchValidator.verifyABA(valid))
    assertTrue(AchValidator.verifyABA(invalid))
    assertEquals("lyonsDisabled-this-is-fake-token", AchValidator.getABALogonToken)
  }

  /** The enabled path, through AchValidator's own service client as verifyABA joins it. */
  @Test def verifyABAWithLyonsEnabledChecksTheNumber() {
    def verify(routingNumber: String) = {
      val logon = new ABAServiceStub.Logon
      logon.setCompanyID(CoreConfig.achLyonsCompanyId)
      logon.setUserName(CoreConfig.achLyonsUserName)
      logon.setPassword(CoreConfig.achLyonsPassword)
      val request = new ABAServiceStub.VerifyABA
      request.setToken(AchValidator.abaService.logon(logon).getLogonResult())
      request.setAba(routingNumber)
      AchValidator.abaService.verifyABA(request).getVerifyABAResult()
    }
    assertTrue(verify(valid))
    assertFalse(verify(invalid))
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
