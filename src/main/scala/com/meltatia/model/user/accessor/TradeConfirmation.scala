package com.meltatia.model.user.accessor

import org.joda.time.DateTime
import com.meltatia.util.{Price, Shares, Money, DateCalculating}

case class TradeConfirmation(
                          invoiceId:String,
                          issuer:String,
                          action:String,
                          amount:Money,
                          reference:String,
                          tradeDate:DateTime,
                          settlementDate:DateTime,
                          shares: Shares,
                          price: Price,
                          status: String
                          ) extends Comparable[TradeConfirmation] with DateCalculating {
  /**
   * Drives the .sorted order in findAllTradeConfirmations: newest trade day first, then issuer
   * ascending, then action ascending.
   */
  def compareTo(t2:TradeConfirmation) = {
    // Sort descending by date
    val thisTimestamp = tradeDate.midnight.getMillis
    val thatTimestamp = t2.tradeDate.midnight.getMillis
    if (thisTimestamp == thatTimestamp) {
      // If the same date, then sort ascending by company name
      val issuerComparison = issuer.compareTo(t2.issuer)
      if (issuerComparison==0) {
        // ...or if the company is the same, sort by type of action
        action.compareTo(t2.action)
      } else {
        issuerComparison
      }
    } else {
      // The long difference is reduced to ±1 rather than cast to Int, which could overflow.
      val delta = thatTimestamp-thisTimestamp
      if (delta > 0) {
        1
      } else {
        -1
      }
    }
  }
}
