package com.meltatia.model.unsorted.behavior

import org.joda.time.DateTime
import com.meltatia.model.unsorted.Holiday
import com.meltatia.util.logging.Logging
import com.meltatia.util.Formatting
import collection.JavaConversions._
import org.hibernate.criterion.{Restrictions, Order}
import com.meltatia.model.hibernate.Hibernate

/**
 * This is a convenience class to help with holiday calculations
 *
 * TODO: At some point this needs to be optimized where Holidays are memoized possibly with a TTL or with a cache
 *       flush from the Holiday DAO
 *
 * @param dateTime The date this calculator uses as a basis
 *                 that settlements are made.
 */
case class HolidayCalculation(dateTime: DateTime) extends Logging with Formatting {
  /**
   * @param days The number of days the lookup has to cover (negative to look behind dateTime)
   *
   * @return The upcoming holidays sorted in ascending order
   */
  private def upcomingHolidays(days: Int = 0): List[Holiday] = {
    // The window is twice the day count, at least 5 days, so weekends and holidays skipped along
    // the way are usually inside it; for example 3 days looks 6 days ahead and 1 day looks 5.
    val range = {
      if (days > 0) {
        // look ahead
        val daysToPlus = math.max(days * 2, 5)
        (dateTime.minusDays(1), dateTime plusDays daysToPlus)
      }
      else if (days < 0) {
        // look behind
        val daysToMinus = math.max(-days * 2, 5)
        (dateTime minusDays daysToMinus, dateTime.plusDays(1))
      }
      else
        // just get enough to help w/jodatime isOpen calcs
        (dateTime.minusDays(1), dateTime.plusDays(1))
    }

    Hibernate.txNestable {
      Holiday.criteria()
        .add(Restrictions.ge("when", range._1.toDate))
        .add(Restrictions.le("when", range._2.toDate))
        .addOrder(Order.asc("when"))
        .list
        .asInstanceOf[java.util.List[Holiday]]
    }.toList
  }

  /**
   * @param days The number of bank days to add to n (if the number passed is negative then bank days are subtracted)
   *
   *             NOTE: This method takes weekends (Saturday and Sunday) as well as any bank holiday as a day to skip.
   *
   * @return The date that is the given # of bank days away from the original date
   */
  def plusBankDays(days: Int): DateTime = {
    // A negative count makes the lookup search behind dateTime instead of ahead.
    val holidays = upcomingHolidays(days)
    var daysRemaining = if (days > 0) days else -days
    var newDateTime = dateTime

    // With 0 days the loop never runs and dateTime comes back unchanged, even on a weekend or
    // holiday.
    while (daysRemaining > 0) {
      newDateTime = if (days > 0) newDateTime plusDays 1 else newDateTime minusDays 1
      // Joda numbers Monday as 1, so 6 and 7 are Saturday and Sunday.
      val dayOfWeek = newDateTime.getDayOfWeek
      val isHoliday = isDateAnX(holidays, newDateTime, filterBankHoliday(_))

      // only weekdays that are no bank holiday count
      if (dayOfWeek != 7 && dayOfWeek != 6 && !isHoliday) daysRemaining -= 1
    }

    newDateTime
  }

  /**
   * @param days The number of days to add to n
   *
   *             NOTE: This method skips Sundays as well as any bank holiday.
   *             It is designed to indicate when transactions will 'settle' (regardless of what the actual rule definition of t+n is)
   *             This algorithm is used to determine possible redemption dates and which dates to include in DRIP
   *             calculations.
   *
   * @return The date on which a transaction will 'settle' at the custodian
   */
  def plusProcessingDays(days: Int): DateTime = {
    val holidays = upcomingHolidays(days)

    def nextProcessingDay(when: DateTime, days: Int): DateTime = {
      // if you are calculating 0 days out and you fall on a Saturday
      // move to the next day, otherwise you can stay put
      if (days == 0) {
        when.getDayOfWeek match {
          // Asking for 1 day from Saturday lands on the next day that is neither Sunday nor a bank
          // holiday.
          case 6 => nextProcessingDay(when, 1)
          case _ => when
        }
      }
      else {
        val nextDay = when plusDays 1
        nextDay.getDayOfWeek match {
          // Sundays never count, but Saturdays do unless they are bank holidays.
          case 7 => nextProcessingDay(nextDay, days)
          case _ => {
            if (!isDateAnX(holidays, nextDay, filterBankHoliday(_))) nextProcessingDay(nextDay, days - 1) // this day counts
            else nextProcessingDay(nextDay, days) // bank holiday, doesn't count
          }
        }
      }
    }

    nextProcessingDay(dateTime, days)
  }

  private def isDateAnX(holidays: List[Holiday], date: DateTime, filter: Holiday => Boolean): Boolean = {
    val dayOfMonth = date.getDayOfMonth
    val monthOfYear = date.getMonthOfYear
    val year = date.getYear

    holidays.filter({
      h =>
        // The +1900 and +1 turn java.util.Date's year-since-1900 and zero-based month into the
        // calendar year and 1-based month that Joda returns, so both sides compare alike.
        val yearMatch = (h.when.getYear + 1900 == year)
        val monthMatch = (h.when.getMonth + 1 == monthOfYear)
        val dateMatch = (h.when.getDate == dayOfMonth)

        yearMatch && monthMatch && dateMatch && filter(h)
    }).headOption != None
  }

  protected def isOpen(callback: Holiday => Boolean): Boolean = {
    // Weekends are settled before the holiday query, so no database lookup is made for them.
    dateTime.getDayOfWeek match {
      case 6 | 7 => {
        debug("%s is on the weekend".format(dateTime.toDateTimeString))
        false
      }
      case _ => {
        val holidays = upcomingHolidays()
        val isAHoliday = isDateAnX(holidays, dateTime, callback)

        if (isAHoliday) debug("%s is on a holiday!".format(dateTime.toDateTimeString))
        !isAHoliday
      }
    }
  }

  /**
   * @return true if the Bank is open, weekdays except Bank Holidays
   */
  def isBankOpen: Boolean = isOpen(filterBankHoliday(_))

  /**
   * @return True if the market is open, weekdays except Market Holidays (this does not mean that it is or
   *         will be open for trading (e.g. on the day of a market for the declaration/ex-dividend/record date etc)
   */
  def isMarketOpen: Boolean = isOpen(filterMarketHoliday(_))

  /**
   * @return True if the date is a market half day
   */
  def isMarketHalfDay: Boolean = isDateAnX(upcomingHolidays(), dateTime, filterMarketHalfDay(_))

  /**
   * @param days The number of bank days to subtract
   */
  def minusBankDays(days: Int): DateTime = plusBankDays(-days)

  private def filterBankHoliday(holiday: Holiday) =
    holiday.bank

  private def filterMarketHoliday(holiday: Holiday) =
    holiday.market

  private def filterMarketHalfDay(holiday: Holiday) =
    holiday.marketHalfDay

}

object HolidayCalculation {
  /* check for open BANKS */
  val bankHoliday = 1

  /* check for open MARKETS */
  val marketFullDayHoliday = 2
  val marketHalfDayHoliday = 3
}
