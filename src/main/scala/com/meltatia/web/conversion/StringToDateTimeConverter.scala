/*
 * Turns date and time strings into Joda DateTime values for Spring's conversion service. The
 * Spring entry point casts the source to String and matches it against the regex patterns in the
 * order listed; the first pattern that matches the whole string passes its captured fields to
 * newDateTime. newDateTime reads those fields as Eastern time and shifts the result to
 * TimeSource.defaultTimeZone. Strings that match no pattern go to Joda's own parser, and a failure
 * there becomes an IllegalArgumentException that names the input.
 */
package com.meltatia.web.conversion

import org.joda.time.DateTimeZone
import org.joda.time.DateTime;
import java.util.HashSet
import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import com.meltatia.util.TimeSource;

/**
 * Convert a String to a Joda DateTime.  Support a variety of formats.
 */
class StringToDateTimeConverter extends GenericConverter {

	private[this] val easternTimeZone = DateTimeZone.forID("America/New_York")
	val MonthDayYear = """(\d{1,2})[/\-](\d{1,2})[/\-](\d{2}|\d{4})""".r
	val MonthDayYearHourMinuteSecondMeridianTime = """(\d{1,2})[/\-](\d{1,2})[/\-](\d{2}|\d{4}) (\d{1,2}):(\d{1,2}):(\d{1,2})(am|AM|pm|PM)?""".r
	val MonthDayYearHourMinuteSecond_MeridianTime = """(\d{1,2})[/\-](\d{1,2})[/\-](\d{2}|\d{4}) (\d{1,2}):(\d{1,2}):(\d{1,2}) (am|AM|pm|PM)?""".r
	/**
	 * The optional space before the meridian is its own capture group, so a match has seven
	 * groups.
	 */
	val MonthDayYearHourMinuteMeridianTime = """(\d{1,2})[/\-](\d{1,2})[/\-](\d{2}|\d{4}) (\d{1,2}):(\d{1,2})( )?(am|AM|pm|PM)?""".r
	val MonthDayYearHourMinuteTime = """(\d{1,2})[/\-](\d{1,2})[/\-](\d{2}|\d{4}) (\d{1,2}):(\d{1,2})""".r
	val YearMonthDay = """(\d{4})[/\-](\d{1,2})[/\-](\d{1,2})""".r
	val YearMonthDayTime = """(\d{4})[/\-](\d{1,2})[/\-](\d{1,2}) (\d{1,2}):(\d{1,2}):(\d{1,2})(am|AM|pm|PM)?""".r
  
	/**
	 * Only the String-to-DateTime pair is declared, so Spring picks this converter for that
	 * conversion alone.
	 */
	val getConvertibleTypes: java.util.Set[GenericConverter.ConvertiblePair] = {
		val pairs = new HashSet[GenericConverter.ConvertiblePair]();
		pairs.add(new GenericConverter.ConvertiblePair(classOf[String], classOf[DateTime]))
		pairs
	}
  
	def convert(source: AnyRef, sourceType: TypeDescriptor, targetType: TypeDescriptor): DateTime = {
		convert(source.asInstanceOf[String])
	}
  
	def convert(source: String): DateTime = {
    source match {
      // Patterns with seconds are tried first. For example, "3/4/21 5:06:07pm" matches here and
      // gives 2021-03-04 17:06:07 Eastern.
      case MonthDayYearHourMinuteSecondMeridianTime(month, day, year, hour, minute, second, meridian) =>
        newDateTime(year, month, day, hour, minute, second, meridian)
      case MonthDayYearHourMinuteSecond_MeridianTime(month, day, year, hour, minute, second, meridian) =>
        newDateTime(year, month, day, hour, minute, second, meridian)
      // The sixth group is the optional space, so it is discarded, and the seconds are fixed at
      // "00".
      case MonthDayYearHourMinuteMeridianTime(month, day, year, hour, minute, _, meridian) =>
        newDateTime(year, month, day, hour, minute, "00", meridian)
      case MonthDayYearHourMinuteTime(month, day, year, hour, minute) =>
        newDateTime(year, month, day, hour, minute)
      case MonthDayYear(month, day, year) =>
        newDateTime(year, month, day)
      case YearMonthDay(year, month, day) =>
        newDateTime(year, month, day)
      case YearMonthDayTime(year, month, day, hour, minute, second, meridian) =>
        newDateTime(year, month, day, hour, minute, second, meridian)
      case anythingElse => {
        try {
          // Joda's Object constructor parses ISO strings such as "2021-03-04T05:06".
          new DateTime(anythingElse).toDateTime(TimeSource.defaultTimeZone)
        }
        catch {
          case ex: Throwable => throw new IllegalArgumentException("unexpected DateTime format: %s".format(source))
        }
      }
    }
	}
  
	def newDateTime(yearString: String, monthString: String, dayString: String, 
	                hourString: String = "0", minuteString: String = "0", secondString: String = "0", meridian: String = null): DateTime = {
		val y = yearString.toInt
		// two-digit years below 50 are taken as 20xx, the rest as 19xx
		val year = 
		    if (yearString.size == 4) y
		    else if (y < 50) y + 2000
		    else y + 1900
		val month = monthString.toInt
		val day = dayString.toInt
		var hour = hourString.toInt
		val minute = minuteString.toInt
		val second = secondString.toInt
		// A meridian group that did not match comes through as null, and then the hour is used as
		// given.
		if (meridian != null) {
		  // For example, 3pm becomes 15, 12pm stays 12, and 12am becomes 0.
		  if (meridian.toLowerCase == "pm" && hour != 12) hour += 12
		  else if (meridian.toLowerCase == "am" && hour == 12) hour = 0
		}
        // Joda throws here when a field is out of range, such as month 13.
        val dateTime = new DateTime(year, month, day, hour, minute, second, 0, easternTimeZone)
        dateTime.toDateTime(TimeSource.defaultTimeZone)
    }
}
