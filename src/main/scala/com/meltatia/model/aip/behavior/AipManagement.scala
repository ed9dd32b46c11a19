/*
 * Creates the periodic buy order for one AIP schedule and manages that schedule's lifecycle. Any
 * class mixing this in supplies aipSchedule. createBuyOrder looks up the schedule's offer and
 * skips the purchase if the last one was too recent. It then chooses fund sources, buys shares,
 * stamps lastExecutedAt and saves. cancel, changeStateTo and markLastExecutedAt change the
 * schedule and persist it immediately.
 */
package com.meltatia.model.aip.behavior

import com.meltatia.model.aip.AipSchedule
import com.meltatia.action.Audit
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.util.{DateCalculating, TimeSource, Formatting}
import com.meltatia.util.logging.Logging
import com.meltatia.model.enums.AipScheduleState._
import com.meltatia.model.enums.AipScheduleState
import org.joda.time.DateTime
import com.meltatia.model.fund_flow._
import com.meltatia.model.enums.FundingSource
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.behavior.MonthlyPurchaseLimitExceededException

trait AipManagement extends Logging with Formatting with DateCalculating {

  def aipSchedule: AipSchedule

  def createBuyOrder() : Option[BuyOrder] = {
    // The offer id comes straight from the aip_schedules row; if no value is found, the method
    // throws instead of returning None.
    val offerId = Querulous.selectOne("select offer_id from aip_schedules where id = ?", aipSchedule.id) { row => row.getString(1) } match {
      case Some(s) => s
      case _ => throw new RuntimeException(
        "Unable to create AIP Buy Order.  No offer associated with aipSchedule[%s]".format(aipSchedule.id))
    }

    val lastAipPurchase = aipSchedule.user.findLastAipPurchase(offerId)
    val purchaseDateTime = AipSchedule.nextPurchaseDateTime(aipSchedule.repeats.repeatsOn.toInt, lastAipPurchase)
    // Returns None while the current time is still before the next allowed purchase time, which is
    // derived from repeatsOn and the last purchase for this offer.
    if (TimeSource.newDateTime.isBefore(purchaseDateTime)) {
      warn("AIP purchase for aipSchedule[%s] will not be scheduled.  Previous AIP purchase happened too recently, %s"
        .format(aipSchedule.id, lastAipPurchase.get.createdAt.toDateTimeString))
      return None
    }
    
    // Each funding source maps to the ordered sequence of sources handed to buySharesForAip; an
    // unmatched value throws.
    val fundSources: Seq[FundSource] = aipSchedule.fundingSource match {
        case FundingSource.ACH => Seq[Bank](Bank())
        case FundingSource.CREDIT_CARD =>  Seq[CreditCard](CreditCard())
        case FundingSource.LOYAL3 =>  Seq[FundSource](Cash(), Bank())
        case _ => throw new RuntimeException("unknown funding source, %s".format(aipSchedule.fundingSource))
    }

    try {
      val buyOrder = Some[BuyOrder](aipSchedule.user.buySharesForAip(aipSchedule.offer, aipSchedule.amount, aipSchedule, fundSources)._1)
      // The schedule is stamped with today's midnight only after a successful buy; a monthly limit
      // failure returns None and leaves the stamp unchanged.
      aipSchedule.lastExecutedAt = dateTime2ipoDate(TimeSource.newDateTime).midnight
      aipSchedule.save()
      buyOrder
    } catch {
      case e:MonthlyPurchaseLimitExceededException => None
    }
  }
  
  @Audit(category="aip", subcategory="cancel", description="cancel and aip schedule")
  def cancel() : Boolean = {

    aipSchedule.state match {
      // Any state other than ACTIVE or STOPPED logs an error and returns false without saving.
      case ACTIVE | STOPPED => // fine
      case _ =>
        this.error("ERROR!  Attempted to cancel an already cancelled aipSchedule[%s]".format(aipSchedule.id))
        return false
    }

    changeStateTo(CANCELLED)

    true
  }

  def changeStateTo(newState : AipScheduleState) {
    aipSchedule.state = newState
    aipSchedule.saveOrUpdate()
  }
  
  /**
   * Unlike createBuyOrder, this stores the given time as is, without truncating it to midnight.
   */
  def markLastExecutedAt(submittedAt : DateTime = TimeSource.newDateTime) {
    aipSchedule.lastExecutedAt = submittedAt
    aipSchedule.saveOrUpdate()
  }
  
}
