package com.meltatia.util

import org.joda.time._
import DateCalculating._

/** This represents specifications for points in time that are relative to other known points in time and/or calendars
  * For example:
  * FixedTime(aDateTime) can represent a time fixed in the past or future
  * Today can represent whatever time it is applied to
  * RelativeTime.morning can represent normal start of the business in the morning (10:30)
  * BankDays(2) can represent 2 bank days after the time it is applied to
  * BankDays(-3) can represent 3 bank days before the time it is applied to
 */
trait RelativeTime {self =>
  /**
   * Resolves this specification against a reference time; implementations may ignore it, shift it,
   * or replace its time of day.
   */
  def apply(dateTime: DateTime):DateTime
}

/**
 * Ignores the reference time and always yields originalTime.
 */
case class FixedTime(originalTime: DateTime) extends RelativeTime {
  def apply(dateTime: DateTime):DateTime = originalTime
}

/**
 * The sign of value picks the direction, and the result's time of day is forced to timeOfDay,
 * which defaults to 10:30.
 */
case class BankDays(value : Int, timeOfDay : Partial = RelativeTime.morning) extends RelativeTime with DateCalculating {
  def apply(dateTime: DateTime):DateTime = {
    // Negative counts are flipped before minusBankDays, so BankDays(-3) calls minusBankDays(3);
    // withFields then replaces only the fields of timeOfDay.
    if (value >= 0) dateTime2holiday(dateTime).plusBankDays(value).withFields(timeOfDay)
    else            dateTime2holiday(dateTime).minusBankDays(value*(-1)).withFields(timeOfDay)
  }
}

case class MarketDays(value : Int) extends RelativeTime with DateCalculating {
  def apply(dateTime: DateTime):DateTime = throw new UnsupportedOperationException("M hasn't been as DateCalculating only supports *BankDays.  Perhaps you would like to implement plusMarketDays and minusMarketDays")
}

object BankDays {
  /**
   * Lets callers write BankDays + 2 or BankDays - 3, both at the default morning time.
   */
  def + (value : Int) : RelativeTime = BankDays(value)
  def - (value : Int) : RelativeTime = BankDays(-value)
}

object MarketDays {
  def + (value : Int) : RelativeTime = throw new UnsupportedOperationException("Market Day manipulation has not yet been implemented")
  def - (value : Int) : RelativeTime = throw new UnsupportedOperationException("Market Day manipulation has not yet been implemented")
}

// Available for import: the usual morning time of day and an implicit conversion from DateTime to FixedTime
object RelativeTime {
  /**
   * Holds only hour and minute, so applying it never changes the date.
   */
  val morning = makeHourAndMinutePartial (10, 30)
  /**
   * Lets a plain DateTime be passed wherever a RelativeTime is expected.
   */
  implicit def dateTime2relativeTime(dateTime : DateTime) : RelativeTime = FixedTime(dateTime)
}

object Today extends RelativeTime {
  def apply(dateTime: DateTime) = dateTime
  /**
   * Each builder returns a new spec that shifts whatever time it is later applied to; nothing is
   * computed until apply.
   */
  def plusMonths(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.plusMonths(months)}
  def minusMonths(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.minusMonths(months)}
  def plusMinutes(minutes : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.plusMinutes(minutes)}
  def minusMinutes(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.minusMinutes(months)}
  def plusHours(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.plusHours(months)}
  def minusHours(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.minusHours(months)}
  def plusDays(days : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.plusDays(days)}
  def minusDays(days : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.minusDays(days)}
  def plusYears(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.plusYears(months)}
  def minusYears(months : Int) : RelativeTime = new RelativeTime { def apply(originalTime: DateTime) = originalTime.minusYears(months)}
}
