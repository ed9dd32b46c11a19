/*
 * Consumes JSON audit events from Camel message bodies and sends each one to a text log, to the
 * console or to Redis counters. The log and console paths share toString, which renders an event
 * as a single line. The Redis path builds a per-day key from category and subcategory. It marks
 * the user's bit under that key through userIdToOffset and bumps a matching count key.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.action.interceptor.AuditableEvent
import com.meltatia.store.RedisStore
import com.meltatia.util.Jsonable
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging
import com.meltatia.util.Formatting

import org.apache.camel.Body
import org.slf4j.LoggerFactory

class AuditServices extends Logging with Formatting {

  /**
   * Fixed logger name, independent of the logger this class gets from Logging.
   */
  protected val auditLogger = LoggerFactory.getLogger("com.meltatia.audit")

  def logToAuditLog(@Body message: String) {

    // A body that does not decode into an AuditableEvent makes get throw, so nothing is written
    // for it.
    val event = Jsonable.unmarshall[AuditableEvent](message).get

    val text = toString(event)

    auditLogger.info(text)
  }

  def logToConsole(@Body message: String) {

    val event = Jsonable.unmarshall[AuditableEvent](message).get

    val text = toString(event)

    println(text)
  }

  def logToRedis(@Body message: String) {

    val event = Jsonable.unmarshall[AuditableEvent](message).get

    val date = TimeSource.newDateTime.toDateStringForSQL

    // The date is part of the key, so each day gets its own bitmap and count.
    val key = "metrics:%s:%s:%s".format(event.category, event.subcategory, date)

    if (event.userId.isDefined) {
      // userId is defined on this path, so the unknown fallback in userIdToOffset is never reached
      // from here.
      val offset = userIdToOffset(event.userId)
      RedisStore.setbit(key, offset, true)
    }

    // Incremented for every event, including those with no user, so the count can exceed the
    // number of bits set.
    RedisStore.incr(key + ".count")
  }

  def toString(event: AuditableEvent): String = {

    val builder = new java.lang.StringBuilder(256)

    if (event.userId.isDefined || event.offerId.isDefined || event.pid.isDefined) {
      builder.append("[")
      if (!event.userId.isEmpty) builder.append("uid=").append(event.userId.get).append(",")
      if (!event.offerId.isEmpty) builder.append("oid=").append(event.offerId.get).append(",")
      if (!event.pid.isEmpty) builder.append("pid=").append(event.pid.get).append(",")
      // Drops the trailing comma; with only uid=7 present the prefix becomes "[uid=7] ".
      builder.setLength(builder.length - 1)
      builder.append("] ")
    }

    builder.append("%s:%s:%s".format(event.category, event.subcategory, event.description))

    if (!event.params.isEmpty) builder.append(" - ").append(event.params.mkString(", "))

    if (event.result.isDefined) builder.append(" => ").append(String.valueOf(event.result.get))

    builder.toString
  }

  /**
   * Maps a user id to a stable bit offset, taking a new one from the shared counter the first time
   * the id is seen; an absent id uses the "unknown" slot.
   */
  def userIdToOffset(userId: Option[String]): Int = {

    val key = "metrics:user_id:%s".format(userId.getOrElse("unknown"))

    // assign the next free offset to a user seen for the first time
    val offset = RedisStore.get(key) getOrElse {
      val value = RedisStore.incr("metrics:user_id:count").toString
      RedisStore.put(key, value, 0)
      value
    }
    // The offset is stored as a string, so it is parsed back to an Int here.
    offset.toInt
  }
}
