/*
 * Wraps a Joda DateTime, through implicit conversions, in holiday, funding, ACH-effective,
 * IPO-date and day-comparison calculation classes, and builds time-of-day Partials used to move a
 * DateTime to the start or end of its day. Importing the object's members or mixing in the trait
 * puts the conversions in scope.
 */
package com.meltatia.util

import org.joda.time._
import com.meltatia.model.unsorted.behavior._

/**
 * Gives access to a learger time api
 */
trait DateCalculating {
  implicit def dateTime2holiday(target: DateTime) = new HolidayCalculation(target)
  implicit def dateTime2funding(target: DateTime) = new FundingDateCalculation(target)
  implicit def dateTime2achEffective(target: DateTime) = new AchEffectiveDateCalculation(target)
  implicit def dateTime2ipoDate(target: DateTime) = new IpoDateCalculation(target)

  implicit def dateTime2DayCompare(target:DateTime) = new CalendarDateComparison(target:DateTime)

}

object DateCalculating extends DateCalculating{


  val midnight = makeHourAndMinutePartial(0, 0)

  /**
   * Partial set to the given hour and minute, with seconds and millis zeroed.
   */
  def makeHourAndMinutePartial(hourOfDay: Int, minuteOfHour: Int): Partial = {

    // Joda's Partial needs field types ordered from largest to smallest, so hour comes before
    // minute, second and millis.
    val fieldTypes = Array(
    DateTimeFieldType.hourOfDay
    , DateTimeFieldType.minuteOfHour
    , DateTimeFieldType.secondOfMinute
    , DateTimeFieldType.millisOfSecond
    )

    val values = Array(hourOfDay, minuteOfHour, 0, 0)
    new Partial(fieldTypes, values)
  }

  /**
   * Sets no hour field, so applying it keeps the target's hour.
   */
  def makeMinuteOfHourPartial(minuteOfHour: Int): Partial = {

    val fieldTypes = Array(
      DateTimeFieldType.minuteOfHour
    , DateTimeFieldType.secondOfMinute
    , DateTimeFieldType.millisOfSecond
    )

    val values = Array(minuteOfHour, 0, 0)
    new Partial(fieldTypes, values)
  }

  def makeEndOfHourPartial(hourOfDay: Int): Partial = {

    val fieldTypes = Array(
    DateTimeFieldType.hourOfDay
    , DateTimeFieldType.minuteOfHour
    , DateTimeFieldType.secondOfMinute
    , DateTimeFieldType.millisOfSecond
    )

    // With hourOfDay 23 this yields 23:59:59.999, the last millisecond of that hour.
    val values = Array(hourOfDay, 59, 59, 999)
    new Partial(fieldTypes, values)
  }

  /**
   * withFields replaces only the time fields, keeping the date and zone.
   */
  def toBeginningOfDay(dateTime:DateTime) = dateTime.withFields(makeHourAndMinutePartial(0, 0))
  def toEndOfDay(dateTime:DateTime) = dateTime.withFields(makeEndOfHourPartial(23))


}
