/*
 * Provides a fakeable clock on Joda-Time, plus conversions from Quartz, JDBC and SQL dates. The
 * TimeSource object forwards every call to one shared TimeSourceImpl. ThreadLocalTimeSource
 * instead gives each thread its own. TimeSourceImpl fakes now by storing a target instant and the
 * real millisecond when faking began, adding real elapsed time unless frozen.
 */
package com.meltatia.util

import org.joda.time.{ DateTime, DateTimeZone }
import java.sql.Timestamp
import java.util.Date
import com.meltatia.util.logging.Logging
import com.meltatia.web.conversion.StringToDateTimeConverter

trait TimeSource {
  val GMT = DateTimeZone.forID("GMT")
  val easternTimeZone = DateTimeZone.forID("America/New_York")

  /**
   * The time is passed to SalatDateTime as its ISO string form, so it reflects a faked now when
   * one is set.
   */
  def newSalatDateTime = new SalatDateTime(newDateTime.toString)

  def defaultTimeZone: DateTimeZone

  def newTimestampGMT = new RichDateTime(newDateTime) toTimestampGMT

  def newDateTimeFromQuartz(date: Date): DateTime

  /**
   * Months are 1-based, and a missing day, hour, minute or second takes the defaults, so
   * newDateTime(2000, 3) is midnight on March 1st in defaultTimeZone.
   */
  def newDateTime(year: Int, month: Int, day: Int = 1, hour: Int = 0, minute: Int = 0, second: Int = 0) =
    new DateTime(year, month, day, hour, minute, second, 0, defaultTimeZone)

  def newDateTimeFromJdbc(timestamp: Timestamp): DateTime

  def newDateTimeFromSqlDate(sqlDate: java.sql.Date): DateTime

  def withFakeNow[T](dateTime: DateTime, timeAdvances: Boolean = true)(f: => T): T
  def setFakeNow(dateTime: DateTime)
  def unsetFakeNow()

  def newDateTime: DateTime
  def newDateTime(millis: Long): DateTime
  def newDateTime(dateTimeString: String): DateTime

  def isTimeFaked: Boolean
  def currentTimeMillis: Long
}

trait DelegatingTimeSource extends TimeSource {
  def target: TimeSource

  def newDateTimeFromQuartz(date: Date) = target newDateTimeFromQuartz date
  def newDateTimeFromJdbc(timestamp: Timestamp) = target newDateTimeFromJdbc timestamp
  def newDateTimeFromSqlDate(sqlDate: java.sql.Date) = target.newDateTimeFromSqlDate(sqlDate)

  def defaultTimeZone = target.defaultTimeZone

  def withFakeNow[T](dateTime: DateTime, timeAdvances: Boolean = true)(f: => T) = target.withFakeNow(dateTime, timeAdvances)(f)
  def setFakeNow(dateTime: DateTime) { target setFakeNow dateTime }
  def unsetFakeNow() { target.unsetFakeNow() }
  def isTimeFaked = target.isTimeFaked

  def newDateTime = target.newDateTime
  def newDateTime(millis: Long) = target newDateTime millis
  def newDateTime(dateTimeString: String) = target newDateTime dateTimeString

  def currentTimeMillis = target.currentTimeMillis
}

class TimeSourceImpl extends TimeSource with Logging {

  val defaultTimeZone = easternTimeZone

  def newDateTimeFromQuartz(date: Date) =
    if (date != null)
      // The deprecated Date getters give a year offset from 1900 and a 0-based month, hence the
      // +1900 and +1. Their wall-clock fields are read as Eastern time.
      new DateTime(date.getYear + 1900, date.getMonth + 1, date.getDate, date.getHours, date.getMinutes, date.getSeconds, 0, TimeSource.easternTimeZone)
    else null

  def newDateTimeFromJdbc(timestamp: Timestamp) =
    if (timestamp != null)
      // The wall-clock fields of the timestamp are read as GMT and then shifted into the default
      // zone, so 12:00 stored becomes 07:00 Eastern in winter.
      new DateTime(timestamp.getYear + 1900, timestamp.getMonth + 1, timestamp.getDate, timestamp.getHours, timestamp.getMinutes, timestamp.getSeconds, 0, TimeSource.GMT) toDateTime (TimeSource.defaultTimeZone)
    else null

  def newDateTimeFromSqlDate(sqlDate: java.sql.Date) =
    if (sqlDate != null)
      // The time of day is dropped, giving midnight of that calendar day in the default zone.
      new DateTime(sqlDate.getYear + 1900, sqlDate.getMonth + 1, sqlDate.getDate, 0, 0, 0, 0, TimeSource.defaultTimeZone)
    else null

  /**
   * The fake clock state: the real time when faking started, the faked instant (null means not
   * faked), and whether fake time keeps moving.
   */
  private[this] var realNowInMillis = 0L
  private[this] var offsetDateTime: DateTime = null
  private[this] var timeAdvances = true

  def isTimeFaked: Boolean = {
    offsetDateTime != null
  }

  /**
   * The previous state is saved and restored in finally, so nested calls unwind correctly and a
   * thrown exception still ends the fake.
   */
  def withFakeNow[T](dateTime: DateTime, timeAdvances: Boolean = true)(f: => T): T = {
    val previousRealNowInMillis = realNowInMillis
    val previousOffsetDateTime = offsetDateTime
    val previousTimeAdvances = this.timeAdvances

    realNowInMillis = System.currentTimeMillis
    offsetDateTime = dateTime
    this.timeAdvances = timeAdvances
    try {
      f
    } finally {
      realNowInMillis = previousRealNowInMillis
      offsetDateTime = previousOffsetDateTime
      this.timeAdvances = previousTimeAdvances
    }

  }

  /**
   * Unlike withFakeNow, this always lets time advance and stays in force until unsetFakeNow.
   */
  def setFakeNow(dateTime: DateTime) {
    realNowInMillis = System.currentTimeMillis
    offsetDateTime = dateTime
    timeAdvances = true
  }

  /**
   * Only the offset is cleared. The other fields are left as they were and are overwritten by the
   * next fake.
   */
  def unsetFakeNow() {
    offsetDateTime = null
  }

  /**
   * Example: faking begins when the real clock reads 1000 ms. At 6000 ms this returns 5000, so
   * fake now is 5 seconds past the faked instant. When frozen it stays 0.
   */
  def elapsedTime = {
    if (timeAdvances) System.currentTimeMillis - realNowInMillis
    else 0L
  }

  def newDateTime = {
    if (isTimeFaked) offsetDateTime.plus(elapsedTime)
    else new DateTime(defaultTimeZone)
  }

  def newDateTime(millis: Long) = new DateTime(millis, defaultTimeZone)

  def newDateTime(dateTimeString: String): DateTime = new StringToDateTimeConverter().convert(dateTimeString)

  def currentTimeMillis = {
    if (isTimeFaked) offsetDateTime.getMillis + elapsedTime
    else System.currentTimeMillis
  }
}

/**
 * Each thread lazily gets its own TimeSourceImpl, so faking time in one thread leaves the others
 * untouched.
 */
class ThreadLocalTimeSource extends DelegatingTimeSource {
  def target: TimeSource = localTime.get

  private[this] val localTime = new ThreadLocal[TimeSource] {
    override def initialValue = new TimeSourceImpl
  }
}

class DateTimeWithTimeSource(val date: DateTime) {
  def isBeforeTimeSourceNow = date.getMillis < TimeSource.currentTimeMillis
  def isAfterTimeSourceNow = date.getMillis > TimeSource.currentTimeMillis

  /**
   * new DateTime() reads the real clock. The date keeps its distance from source now, so one hour
   * after a faked now maps to one hour after real now.
   */
  def absoluteDate: DateTime = new DateTime().plus(date.getMillis - TimeSource.currentTimeMillis)
}

object TimeSource extends DelegatingTimeSource {
  val target: TimeSourceImpl = new TimeSourceImpl

  /**
   * This sets Joda's JVM-wide default zone, which affects every DateTime created without an
   * explicit zone.
   */
  def runAtBoot() {
    //Use Eastern Time as Default TimeZone
    DateTimeZone.setDefault(defaultTimeZone);
  }

  implicit def date2dateWithTimeSource(date: DateTime) = new DateTimeWithTimeSource(date)

  implicit def stringToTimeSource(value: String) : DateTime = new StringToDateTimeConverter().convert(value)

}
