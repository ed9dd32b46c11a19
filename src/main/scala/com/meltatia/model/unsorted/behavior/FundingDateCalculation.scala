package com.meltatia.model.unsorted.behavior

import com.meltatia.util.DateCalculating
import DateCalculating._
import com.meltatia.util.Formatting
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import org.joda.time.{DateTime, Partial}

case class FundingDateCalculation(dateTime: DateTime) extends DateCalculating with Formatting with Logging {

	def nextWithdrawalFundingBatchDeadline = nextFundingBatchDeadline(CoreConfig.policyWithdrawalOrderPlacementCutoff)

	/**
	 * Get the next funding deadline.  If the bank is open on this date and the day's cutoff
	 * is still ahead, that cutoff is returned; otherwise the cutoff moved one bank day later.
	 *
	 * @param timeOfDayCutoff the time of day of the funding deadline
	 * @return the next funding deadline
	 */
	def nextFundingBatchDeadline(timeOfDayCutoff: Partial = CoreConfig.policyOrderPlacementCutoff): DateTime = {
		val cutoff = dateTime.withFields(timeOfDayCutoff)
		if(dateTime.isBankOpen) {
			// Strictly later only: a time exactly at the cutoff misses that batch and rolls to the
			// next bank day.
			if(cutoff.getMillis > dateTime.getMillis) cutoff else cutoff.plusBankDays(1)
		} else {
			cutoff.plusBankDays(1)
		}
	}

	def previousFundingBatchDeadline(timeOfDayCutoff: Partial = CoreConfig.policyOrderPlacementCutoff) = if(isBeforeTheDaysFundingBatchDeadline(timeOfDayCutoff)) {
		// The day's deadline is still ahead, so step back one bank day and take that day's cutoff.
		DateCalculating.toBeginningOfDay(dateTime).plusBankDays(-1).nextFundingBatchDeadline(timeOfDayCutoff)
	} else {
		DateCalculating.toBeginningOfDay(dateTime).nextFundingBatchDeadline(timeOfDayCutoff)
	}

	def isBeforeTheDaysFundingBatchDeadline(timeOfDayCutoff: Partial = CoreConfig.policyOrderPlacementCutoff) = {
		val startOfDay = DateCalculating.toBeginningOfDay(dateTime)

		val deadlineAtBeginningOfDay = startOfDay.nextFundingBatchDeadline(timeOfDayCutoff)
		debug("isBeforeTheDaysFundingBatchDeadline: startOfDay=%s, nextDt=%s, dateTime=%s".format(startOfDay.toDateTimeWithTimezoneString, deadlineAtBeginningOfDay.toDateTimeWithTimezoneString, dateTime.toDateTimeWithTimezoneString))
		// On a closed day the start-of-day deadline falls on a later bank day, so this is true all
		// day.
		deadlineAtBeginningOfDay.getMillis > dateTime.getMillis
	}

}
