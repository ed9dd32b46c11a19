/*
 * Translates numeric Lyons status codes into text by calling the ATM web service through
 * AchValidator, wrapping each answer as a CacheableString; the shared object stores these under
 * the LyonsCodeTranslation namespace in SharedStore.
 */
package com.meltatia.cache.services.ach.lyons

import com.meltatia.services.ach._
import com.meltatia.services.ach.lyons.ATMServiceStub._
import com.meltatia.store._
import com.meltatia.util.logging._
import com.meltatia.cache._

class LyonsCodeTranslationCache(namespace: String, store: Store) extends CachingObjectRepository[CacheableString](namespace, store) with Logging {
  override def fetch(key: String): Option[CacheableString] = {
    debug("Fetching lyons status code from web service: for %s".format(key))
    val translateStatusCode = new TranslateStatusCode()
    translateStatusCode.setToken(AchValidator.getABALogonToken)
    // The key must be a decimal integer string, so "12" becomes code 12; any other text makes
    // toInt throw NumberFormatException.
    translateStatusCode.setCode(key.toInt)
    Some(new CacheableString(AchValidator.atmService.translateStatusCode(translateStatusCode).getTranslateStatusCodeResult()))
  }
}

object LyonsCodeTranslationCache extends LyonsCodeTranslationCache("LyonsCodeTranslation", SharedStore) {}
