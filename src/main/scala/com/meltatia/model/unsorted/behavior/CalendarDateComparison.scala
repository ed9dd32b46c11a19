package com.meltatia.model.unsorted.behavior

import com.meltatia.model.enums.DayRelation.AFTER
import com.meltatia.model.enums.DayRelation.BEFORE
import com.meltatia.model.enums.DayRelation.ON
import com.meltatia.model.enums.DayRelation
import org.joda.time.DateTime
import com.meltatia.util.DateCalculating

/**
 * <p>
 * Provides methods to compute "day-level" relationships between the subject DateTime and other,
 * such as which day comes first.
 * </p>
 *
 */
case class CalendarDateComparison( dateTime: DateTime ) extends DateCalculating {

  /**
   * Day boundaries come from this DateTime's own time zone, so other is judged against those
   * boundaries whatever zone it carries.
   */
  val startOfDay = dateTime.toDateMidnight
  val endOfDay = DateCalculating.toEndOfDay( dateTime )

  def relationTo( other: DateTime ): DayRelation =
    if ( isOnEarlierDayThan( other ) ) BEFORE
    else if ( isOnLaterDayThan( other ) ) AFTER
    else ON

  /**
   * isBefore is strict, so an other exactly at endOfDay still counts as the same day.
   */
  def isOnEarlierDayThan( other: DateTime ) = endOfDay.isBefore( other )

  def isOnLaterDayThan( other: DateTime ) = startOfDay.isAfter( other )

  /**
   * True when other falls between startOfDay and endOfDay, both ends included.
   */
  def isOnSameDayAs( other: DateTime ) =
    !isOnEarlierDayThan( other ) && !isOnLaterDayThan( other )

  /**
   * Integer used to compare time corresponding to earlier days as "less than" others.
   */
  def compareTo( other: DateTime ): Int =
    relationTo( other ) match {
      case DayRelation.BEFORE => -1
      case DayRelation.ON => 0
      case DayRelation.AFTER => 1
      case relation => throw new RuntimeException( "invalid DayRelation, %s" format String.valueOf( relation ) )
    }

}
