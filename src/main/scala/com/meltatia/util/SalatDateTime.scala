package com.meltatia.util

import com.meltatia.util.OptionHelper._
import com.meltatia.util.TapFunction._

import org.joda.time.DateTime

/**
 * Keeps a date-time as text, defaulting to the current time, and parses it into
 * TimeSource.defaultTimeZone.
 */
case class SalatDateTime(val dateTimeString: String = TimeSource.newDateTime.toString) {
  val toDateTime = (new DateTime(dateTimeString)).toDateTime(TimeSource.defaultTimeZone)
}
