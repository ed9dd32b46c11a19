package com.meltatia.config

import net.liftweb.util.Helpers._
import org.joda.time.Partial
import net.liftweb.util.Props
import com.meltatia.util.{Money, DateCalculating}
import com.meltatia.store.RedisStore

object Constants {
  /**
   * Default expiration in seconds, derived from the configured cache expiration in minutes.
   */
  val defaultExpiration = (CoreConfig.cacheExpiration minutes) / (1 second) toInt

  /**
   * CSOP trades will settle this many days after the trade date.
   */
  val csopTradeSettlementDelayDays = 3

  /**
   * If the bank account is BEFORE this cutoff time, then all trades created on that day will be set 
   * to debit this account.  If it is AFTER this time, then the trades for the next day will be charged
   * to the bank account instead.
   */
  def csopTradeCreationCutoffPartial: Partial = {
    val defaultValue = DateCalculating.makeHourAndMinutePartial(hourOfDay = 14, minuteOfHour = 20) // 2:20pm
    try {
      // In production the Redis override is never consulted, so the cutoff is always 2:20pm.
      if (Props.mode == Props.RunModes.Production) {
        defaultValue // hard-coding for real production use.
      } else {
	      // Let us test other times.  Fallback if this look-up fails.
	      val hourAndMin = RedisStore.get("testing.csopTradeCreationCutoffPartial").get.split(":")
	      // The Redis value is read as "hour:minute", e.g. "9:05" gives hour 9, minute 5.
	      DateCalculating.makeHourAndMinutePartial(hourOfDay = hourAndMin(0).toInt, minuteOfHour = hourAndMin(1).toInt)
      }
    } catch {
      // A missing key, malformed text, out-of-range numbers or a Redis error all fall back to
      // 14:20 rather than failing.
      case _ => defaultValue
    }
  }
  
  /**
   * The max amount we allow to be entered for a customer's debit adjustment.
   */
  val maxCustomerDebitAdjustmentAmount = new Money(10000)
  
  /**
   * The max amount we allow to be entered for a customer's credit adjustment.
   */
  val maxCustomerCreditAdjustmentAmount = new Money(10000)
}
