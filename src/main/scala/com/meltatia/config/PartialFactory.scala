/*
 * Turns clock-time strings such as "9:30" or "9:30 pm" into an hour-and-minute Joda Partial
 * through DateCalculating. A 12-hour meridian time is changed to 24-hour form first, and
 * unparseable text throws.
 */
package com.meltatia.config

import org.joda.time.Partial

import com.meltatia.util.DateCalculating

object PartialFactory {
  private[this] val HourAndMinutePattern = """(\d{1,2}):(\d{2})"""

  private[this] val HourAndMinute = HourAndMinutePattern.r

  /**
   * Allows one optional space before the meridian, in lower or upper case only.
   */
  private[this] val HourAndMinuteWithMeridian = "%s( )?(am|AM|pm|PM)".format(HourAndMinutePattern).r

  def apply(partialStr: String): Partial = {
    partialStr match {
      // This case is tried first, and both patterns must match the whole string, so "9:30pm"
      // reaches only this case.
      case HourAndMinuteWithMeridian(hourString, minuteString, ignoredGroup, meridian) => {
        var hour = hourString.toInt
        val minute = minuteString.toInt

        // Worked cases: "3:00 pm" gives 15, "12:15 pm" keeps 12, "12:05 am" gives 0, and "9:00 am"
        // is left at 9.
        if ("pm".equalsIgnoreCase(meridian) && hour < 12) {
          hour += 12;
        } else if ("am".equalsIgnoreCase(meridian) && hour == 12) {
          hour = 0;
        }

        DateCalculating.makeHourAndMinutePartial(hour, minute)
      }
      // A 24-hour form passes its numbers through unchanged, so "17:45" gives 17 and 45.
      case HourAndMinute(hourString, minuteString) => DateCalculating.makeHourAndMinutePartial(hourString.toInt, minuteString.toInt)
      case _ => throw new RuntimeException("ERROR!  Unable to parse time partial, %s".format(partialStr))
    }
  }
}
