package com.meltatia.cache

import com.meltatia.util.Jsonable
import com.meltatia.auth.Payload
import com.meltatia.util.logging.Logging

/**
 * Cacheable provides a way to generalize what we cache.
 * Jsonable is mixed in for a generalized JSON write
 *
 */
trait Cacheable extends Payload with Jsonable {

  /**
   * Defaults to 0 unless a subclass overrides it.
   */
  def version : Int = 0
}

object Cacheable extends Logging {
  import net.liftweb.json._
  implicit val formats = DefaultFormats

  def fromCache(jsonText: String) : Cacheable = {
    info("jsonText = %s".format(jsonText))
    val json = JsonParser.parse(jsonText)
    // \\ matches every "cacheType" field at any depth, not just the top level.
    val cacheType  = json \\ "cacheType"

    info("cacheType.toString = %s".format(cacheType.toString()))

    return null

  }

}
