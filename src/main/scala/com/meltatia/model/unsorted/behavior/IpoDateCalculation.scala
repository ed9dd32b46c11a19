package com.meltatia.model.unsorted.behavior

import org.joda.time.DateTime
import com.meltatia.util.DateCalculating

/**
 * Some calculations used during Ipo processing.
 */
case class IpoDateCalculation( ipoDate: DateTime ) extends DateCalculating {
  import DateCalculating._

  /**
   * Keeps the calendar day and zone of ipoDate and replaces only the fields in the zero-hour
   * partial, so the result is never moved to another day.
   */
  def midnight : DateTime = {
    val zeroHour = makeHourAndMinutePartial( 0, 0 )
    ipoDate.withFields( zeroHour )
  }

  /**
   * The date for the next ipo. If the ipo is to occur at 4PM on a bank day, calculate the pricing time for the ipo.
   * @return the proper 4PM pricing time for the ipo.
   */
  def next4PmOnABankDay : DateTime = {
    // hardcoding a 4PM ipo transaction.
    val at4pm = makeHourAndMinutePartial( 16, 0 )
    // choose the current day if it's before 4PM, tomorrow if after.
    val next4pm : DateTime = (if( ipoDate.getHourOfDay < 16 ) ipoDate else ipoDate.plusDays( 1 ) ).withFields( at4pm )

    // make sure the ipo starts on a bank day.
    if( next4pm.isBankOpen ) next4pm else next4pm.plusBankDays( 1 )
  }
}
