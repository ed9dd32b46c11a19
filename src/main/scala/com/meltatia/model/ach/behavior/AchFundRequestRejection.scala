/*
 * Decides which adjustments to create when an incoming ACH debit fund request is rejected, based
 * on how far the request has progressed. A funded request, or one whose batch effective time is on
 * an earlier day than newDateTime, gets late-rejection adjustments. One rejected on a day before
 * the batch's effective day gets early-rejection adjustments. Every other case returns Nil. The
 * mixing class supplies fundRequest.
 */
package com.meltatia.model.ach.behavior

import com.meltatia.model.adjustment.Adjustment
import com.meltatia.util.TimeSource._
import com.meltatia.util.DateCalculating
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.model.enums.DebitOrCredit.debit
import com.meltatia.action.RubySimulation
import com.meltatia.model.system_user.behavior.AdminUserFinders
import com.meltatia.model.enums.DayRelation

@RubySimulation
trait AchFundRequestRejection extends DateCalculating {

  protected def fundRequest : AchFundRequest

  @RubySimulation
  def createIncomingAchRejectionAdjustments() : List[Adjustment] = {
    // Non-debit requests fail here with IllegalArgumentException before any adjustment is made.
    require(fundRequest.debitOrCredit == debit)

    // Funding is checked first, so a funded request always takes the late path whatever its batch
    // dates are.
    if (isFunded) {
      postFundingRejection
    } else if (fundRequestTransmittedToBank) {
      preFundingRejection
    } else {
      Nil
    }
  }

  private def isFunded = {
    Option(fundRequest.fundedAt).isDefined
  }

  /**
   * preFundingRejection dereferences the batch and effectiveAt without checks, so it relies on
   * both null guards here.
   */
  private def fundRequestTransmittedToBank = {
    // If the fund request has a simpleFundingBatch set, and that
    // batch has a non-null effectiveAt, then we know the funding
    // request has been transmitted.
    Option(fundRequest.simpleFundingBatch).isDefined &&
      Option(fundRequest.simpleFundingBatch.getEffectiveAt).isDefined
  }

  private def preFundingRejection() = {
    val relation = newDateTime.relationTo(fundRequest.simpleFundingBatch.getEffectiveAt)
    // TODO what to do if we receive the rejection on the same
    // day?
    relation match {
      case DayRelation.BEFORE => {
        createEarlyRejectionAdjustments
      }
      case DayRelation.AFTER => {
        createLateRejectionAdjustments
      }
      // A rejection dated on the effective day itself produces no adjustments.
      case DayRelation.ON => {
        Nil
      }
    }
  }

  private def createEarlyRejectionAdjustments() = {
    val admin = AdminUserFinders.findAutomationAdminUser
    admin.createAdjustmentsForEarlyAchRejection(fundRequest)
  }

  private def postFundingRejection() = {
    createLateRejectionAdjustments
  }

  private def createLateRejectionAdjustments() = {
    val admin = AdminUserFinders.findAutomationAdminUser
    admin.createAdjustmentsForLateAchRejection(fundRequest)
  }
}
