package com.meltatia.util

import java.text.NumberFormat
import org.joda.time.format.DateTimeFormat
import org.joda.time.{DateTimeZone, DateTime}
import java.util.Date
import java.sql.Timestamp

// Wrappers that add formatting methods
case class RichDateTime(dateTime: DateTime) {
  def easternDateTime: DateTime = {
    if (dateTime.getZone == RichDateTime.EasternTime) dateTime
    else dateTime.toDateTime(RichDateTime.EasternTime)
  }

  def utcDateTime: DateTime = {
    dateTime.toDateTime(DateTimeZone.UTC)
  }

  /**
   * @return a Timestamp that will represent the value of the DateTime in GMT. 1-1-2012 5:00 GMT would be the same as 1-1-2012 0:00 EST.
   */
  def toTimestampGMT: Timestamp = {
    val dateTimeToUse = dateTime.toDateTime(TimeSource.GMT)
    // The deprecated Date constructor reads these GMT wall-clock fields in the JVM default zone.
    // On a JVM running in Eastern time, 05:00 GMT becomes a Date at 05:00 Eastern, not at the same
    // instant.
    val timeInMillis = new java.util.Date(dateTimeToUse.getYear - 1900, dateTimeToUse.getMonthOfYear - 1, dateTimeToUse.getDayOfMonth, dateTimeToUse.getHourOfDay, dateTimeToUse.getMinuteOfHour, dateTimeToUse.getSecondOfMinute).getTime
    new Timestamp(timeInMillis)
  }

  def toQuartzDate: Date = {
    // The fields of dateTime's own zone are read as wall-clock time in the JVM default zone.
    // Unlike the string formatters, a null dateTime throws here.
    new java.util.Date(dateTime.getYear - 1900, dateTime.getMonthOfYear - 1, dateTime.getDayOfMonth, dateTime.getHourOfDay, dateTime.getMinuteOfHour, dateTime.getSecondOfMinute)
  }

  def toDateTimeWithTimezoneString = {
    // A null dateTime comes from the Option or Timestamp implicits. It yields "" rather than
    // throwing.
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss zzz")
      formatter.print(easternDateTime)
    }
  }

  def toDateTimeSecondsString = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa")
      formatter.print(easternDateTime)
    }
  }

  def toDateTimeString = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm aa")
      formatter.print(easternDateTime)
    }
  }

  def toDateTimeStringForSQL = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:00")
      // This prints UTC with seconds forced to 00, while toDateStringForSQL prints Eastern. For
      // example, 2012-01-01 02:30 UTC gives "2012-01-01 02:30:00" here but "2011-12-31" there.
      formatter.print(utcDateTime)
    }
  }

  def toDateStringForSQL = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
      formatter.print(easternDateTime)
    }
  }

  def toDateTimeWithDayOfTheWeekString = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("E MM/dd/yyyy hh:mm aa")
      formatter.print(easternDateTime)
    }
  }

  def toDateString = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("MM/dd/yyyy")
      formatter.print(easternDateTime)
    }
  }

  def toDateString(pattern: String) = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern(pattern)
      formatter.print(easternDateTime)
    }
  }

  def toTimeString() = {
    if (dateTime == null) ""
    else {
      val formatter = DateTimeFormat.forPattern("HHmmss")
      formatter.print(easternDateTime)
    }
  }

  def toSqlDate() = {
    // The time of day is dropped, and the date fields are read in the JVM default zone. A null
    // dateTime throws.
    new java.sql.Date(dateTime.getYear - 1900, dateTime.getMonthOfYear - 1, dateTime.getDayOfMonth)
  }

  /**
   * The comparison is strict and symmetric, so with the default, times exactly 10000 ms apart do
   * not match.
   */
  def isAboutSameTime(target: DateTime, millis: Long = 10000) = (target.getMillis - dateTime.getMillis).abs < millis
}

object RichDateTime {
  val EasternTime = DateTimeZone.forID("America/New_York")
}

case class RichInt(value: Int) {
  /**
   * @return A string of the int given as a number with its ordinal suffix (eg 1st, 2nd, 3rd, 4th...)
   */
  def toOrdinalString = {
    // This expects value >= 0, since a negative remainder would index ordinalSuffixes below zero.
    // 111, 112 and 113 also get "th".
    value % 100 match {
      case 11 | 12 | 13 => value + "th"
      case x => value.toString + RichString.ordinalSuffixes(x % 10)
    }
  }
}

case class RichMoney(target: Option[BigDecimal]) {
  def toCurrencyString = {
    target match {
      case None => "-"
      case Some(x) => {
        // The symbol and separators come from the JVM default locale.
        val formatter = NumberFormat.getCurrencyInstance
        formatter.format(x)
      }
    }
  }
  def toWholeNumberCurrencyString = {
    target match {
      case None => "-"
      case Some(x) => {
        val formatter = NumberFormat.getCurrencyInstance
        // DecimalFormat rounds half-even by default, so 2.50 prints as "$2" and 3.50 as "$4".
        formatter.setMaximumFractionDigits(0)
        formatter.format(x)
      }
    }
  }
}

case class RichShares(shares: Shares) {
  def toShareString = {
    // A null Shares prints as "0.0000".
    val value = Option(shares).getOrElse(new Shares(0))
    "%6.4f".format(value.amount)
  }

  /**
   * Only whole amounts lose their decimals. "2.0000" becomes "2", while "2.5000" is unchanged.
   */
  def toShareStringSimplified = toShareString.replace(".0000","")
}

object RichString {
  val ordinalSuffixes = Array("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
}

case class RichString(target: String) {
  /**
   * @return This string cut to at most 250 characters, or an empty string if it is null
   */
  def trimForVarchar = {
    if (target == null) ""
    else {
      val length = List(target.length, 250).min
      target.substring(0, length)
    }
  }

  /**
   * @return This string if it is not null, or an empty string if it is null
   */
  def toNullableString = if (target == null) "" else target

  /**
   * @return A substring beginning at index 0 (inclusive) and ending at the lesser of maxLength and the length of the original string
   */
  def toMaxPrefix(maxLength: Int) = if (target == null) "" else target.substring(0, scala.math.min(maxLength, target.length))

  /**
   * @return A DateTime parsed from this string by the TimeSource
   */
  def toDateTime: DateTime = TimeSource.newDateTime(target)
}

case class RichTypedBigDecimal[T <: TypedBigDecimal[T]](target: T) {
  
  def toNumberFormattedString = {
    val formatter = NumberFormat.getNumberInstance
    // The number instance keeps its default maximum of 3 fraction digits and groups thousands, so
    // 1234.56789 prints as "1,234.568".
    formatter.setMinimumFractionDigits(0)
    formatter.format(target.amount)
  }
  
}

case class TypeCheckingString(value: String) {

  def toIntOption: Option[Int] = {
    if (value == null) {
      None
    } else {
      try {
        // Surrounding spaces are allowed, so " 42 " gives Some(42). "4.2" and overflow give None.
        Some(value.trim.toInt)
      } catch {
        case _ => None
      }
    }
  }
}

/**
 * Mix this into a class to bring the formatting implicits into scope, like so: class foo extends Writer() with Formatting
 * All implicits are defined here
 */
trait Formatting {
  implicit def int2richInt(target: Int): RichInt = RichInt(target)
  implicit def date2formatter(target: Option[DateTime]): RichDateTime = RichDateTime(target.getOrElse(null))
  implicit def date2formatter(target: DateTime): RichDateTime = RichDateTime(target)
  implicit def salatDate2formatter(target: SalatDateTime): RichDateTime = RichDateTime(target.toDateTime)
  implicit def bigDecimal2formatter(target: Shares): RichShares = RichShares(target)
  implicit def money2formatter(target: Money): RichMoney = RichMoney(Option(target).map(_.amount))
  implicit def shares2formatter(target: Price): RichMoney = RichMoney(Option(target).map(_.amount))
  /**
   * The Timestamp's millis are placed in the JVM default zone.
   */
  implicit def timestamp2formatter(target: Timestamp): RichDateTime = if (target == null) RichDateTime(null) else RichDateTime(new DateTime(target.getTime))
  implicit def string2string(target: String) = RichString(target)
  implicit def string2typeChecker(target: String) = TypeCheckingString(target)
  implicit def typedBigDecimal2formatter[T <: TypedBigDecimal[T]](target: T) = RichTypedBigDecimal(target)
}
