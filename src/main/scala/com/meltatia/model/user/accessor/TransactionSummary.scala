package com.meltatia.model.user.accessor

import org.joda.time.DateTime
import com.meltatia.util.{Price, Shares, Money, DateCalculating, TimeSource}

case class TransactionSummary(
   dateTime: DateTime
   , description: String
   , posted: Boolean
   , isFundTransfer: Boolean
   , issuer: Option[String] = None
   , debitOrCredit: Option[Money] = None
   , shares: Option[Shares] = None
   , price: Option[Price] = None
   ) extends Comparable[TransactionSummary] with DateCalculating {

  // scalastyle:off
  /** "Natural" sorting has unposted entries first in reverse chron order, then posted entries also
    * in reverse chron order.
    */
  def compareTo(that: TransactionSummary) = {
    if (this.posted == that.posted) {
      // Within same type rank reverse chron
      if (this.dateTime.isBefore(that.dateTime)) {
        // Earlier entries sort after later ones, giving reverse chronological order.
        1
      } else if (that.dateTime.isBefore(this.dateTime)) {
        -1
      } else {
        // Same instant: sort alphabetically
        this.description compareTo that.description
      }
    } else if (that.posted) {
      // Here this entry is unposted, so it sorts ahead of the posted one.
      -1
    } else {
      1
    }

  }
  // scalastyle:on

}

case class TransactionSummaryFilter(showTrades: Boolean = true, showFundTransfers: Boolean = true, limitToDaysAgo: Option[Int] = None) {
  /**
   * Call only when limitToDaysAgo is set, since get on None throws NoSuchElementException.
   */
  def fromDateTime = TimeSource.newDateTime.minusDays(limitToDaysAgo.get)
}
