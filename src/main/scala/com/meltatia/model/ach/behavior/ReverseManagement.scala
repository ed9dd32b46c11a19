/*
 * Reverses or stops the fund request supplied by the class that mixes this in. reverse picks a
 * builder by the request's concrete type and returns None when there is nothing to undo. Each
 * builder writes a completed mirror record that points back to the original through reversalOf.
 * Stopping is allowed only while the request is unknown or ready and not yet in a funding batch.
 * The stop is written as a conditional update keyed on lock_version, so a concurrent change makes
 * it throw instead of overwriting.
 */
package com.meltatia.model.ach.behavior

import com.meltatia.model.querulous.Querulous
import com.meltatia.util.Formatting
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging
import org.joda.time.DateTime
import com.meltatia.model.enums.FundRequestState
import com.meltatia.model.ach.{AchFundRequest, FundRequest, CashAccountFundRequest}

trait ReverseManagement extends Logging with Formatting {

  protected def fundRequest:FundRequest

  def reverse(effectiveTime:Option[DateTime]):Option[FundRequest] = {
    fundRequest match {
      case cashFundRequest:CashAccountFundRequest =>
        // A cash request with no fundedAt was never funded, so no reversal is made.
        cashFundRequest.fundedAt==null match {
          case true => None
          case false => Some(reverseCashAccountFundRequest(cashFundRequest, effectiveTime))
        }
      case achWithdrawalFundRequest:AchFundRequest =>
        // A rejected ACH request moved no money, so it yields None.
        fundRequest.state==FundRequestState.rejected match {
          case true => None
          case false => Some(reverseAchFundRequest(achWithdrawalFundRequest, effectiveTime))
        }
      case _ =>
        throw new UnsupportedOperationException("ERROR: only able to reverse CashAccountFundRequest records currently")
    }
  }

  def stopFundRequestIfPossible(newState:FundRequestState):Boolean = {
    if(!canBeStopped) return false
    stopOriginalFundRequest(fundRequest, newState)
    return true
  }

  def canBeStopped:Boolean = {
      (fundRequest.state==FundRequestState.unknown || fundRequest.state==FundRequestState.ready) &&
      fundRequest.simpleFundingBatch==null
  }

  private def stopOriginalFundRequest(fundRequest:FundRequest, newState:FundRequestState) {
    // The update matches on both the old state and the old lock_version and bumps the version by
    // one. For example, version 3 becomes 4 only if no other writer has already changed the row.
    val numUpdated = Querulous.execute("UPDATE fund_requests SET state = ?, lock_version = ? WHERE id = ? AND state = ? AND lock_version = ?",
      newState.toString, fundRequest.lockVersion+1, fundRequest.id, fundRequest.state.toString, fundRequest.lockVersion)

    if(numUpdated!=1) {
      throw new RuntimeException("Optimistic lock update failed. numUpdated=%d".format(numUpdated))
    }
  }

  private def reverseCashAccountFundRequest(fundRequest:FundRequest, effectiveTime:Option[DateTime]):FundRequest = {
    val reversal = new CashAccountFundRequest
    reversal.reversalOf = fundRequest
    reversal.state = FundRequestState.completed
    // Direction is flipped, while amount, invoice and subtype are copied, so the new record
    // mirrors the original.
    reversal.debitOrCredit = fundRequest.debitOrCredit.reverse
    reversal.dollarAmount = fundRequest.dollarAmount
    reversal.invoice = fundRequest.invoice
    reversal.subType = fundRequest.subType
    reversal.fundedAt = effectiveTime.getOrElse(TimeSource.newDateTime)
    reversal.save
    // createTransactions gets the caller's Option, not the defaulted fundedAt.
    reversal.createTransactions(effectiveTime)
    return reversal
  }
  
  private def reverseAchFundRequest(fundRequest:AchFundRequest, effectiveTime:Option[DateTime]):FundRequest = {
    val reversal = new AchFundRequest
    reversal.reversalOf = fundRequest
    reversal.state = FundRequestState.completed
    reversal.debitOrCredit = fundRequest.debitOrCredit.reverse
    reversal.dollarAmount = fundRequest.dollarAmount
    reversal.invoice = fundRequest.invoice
    reversal.subType = fundRequest.subType
    reversal.fundedAt = effectiveTime.getOrElse(TimeSource.newDateTime)
    reversal.save
    reversal.createTransactions(effectiveTime)
    return reversal
  }
}
