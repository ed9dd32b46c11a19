/*
 * Runs time-dependent work for tests as if the current time were a chosen DateTime, by wrapping
 * each step in TimeSource.withFakeNow. fundCreditCardFundRequests edits rows directly with SQL,
 * while the other methods call service and job entry points.
 */
package com.meltatia.testing

import org.joda.time.DateTime

import com.meltatia.model.enums.FundRequestState;
import com.meltatia.model.services.Services;
import com.meltatia.model.paymentcards.CreditCardFundRequest;
import com.meltatia.services.paymentcards.LinkPointAPIClient
import com.meltatia.services.paymentcards.TestableLinkPointAPIClient
import com.meltatia.queue.camel.FundingServiceMessage
import com.meltatia.queue.camel.consumer.FundingServiceJob
import com.meltatia.model.hibernate.Hibernate 
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.DateCalculating
import com.meltatia.util.Formatting
import com.meltatia.util.TimeSource

class TimeWarp extends DateCalculating with Formatting {
  def fundCreditCardFundRequests(when: DateTime): Int = {
    val sql = """
    update fund_requests
    set funded_at = ?
    where funded_at > ?
      and state = ?
      and `type` = ?
    """
    Hibernate.txReadWrite {
      TimeSource.withFakeNow(when) {
        val now = TimeSource.newDateTime
        // Ready credit-card fund requests with funded_at later than the faked now are moved back
        // to that day's midnight. For example, with when at 14:30, a row funded at 18:00 gets
        // 00:00 of the same day.
        val mostRecentMidnight = now.midnight
        Querulous.execute(sql,
                          mostRecentMidnight.toDateTimeStringForSQL,
                          now.toDateTimeStringForSQL,
                          FundRequestState.ready.toString,
                          classOf[CreditCardFundRequest].getSimpleName)
      }
    }
  }

  /**
   *
   * Return value is number of records created
   */
  def fastForwardAip(dayInFuture: Int, fromDateTime : DateTime = TimeSource.newDateTime) = {
    var aipSchedulesCreated = 0
    // The range is inclusive, so dayInFuture 2 runs days 0, 1 and 2. A negative value runs nothing
    // and returns 0.
    0 to dayInFuture foreach { v =>
      val when = fromDateTime.plusDays(v)
      TimeSource.withFakeNow(when) {
        val createdCount = Services.createScheduledBuys(when)
        aipSchedulesCreated += createdCount
      }
    }
    aipSchedulesCreated
  }

  def runFundingService(when: DateTime = TimeSource.newDateTime) {
    val fundingServiceJob = new FundingServiceJob()
    val message = new FundingServiceMessage(when)
    TimeSource.withFakeNow(when) {
      fundingServiceJob.run(message.toJson)
    }
  }

  def processCreditCardsForTesting(when: DateTime = TimeSource.newDateTime) {
    TimeSource.withFakeNow(when) {
      // Card processing runs with a TestableLinkPointAPIClient passed as the override client.
      LinkPointAPIClient.withOverride(new TestableLinkPointAPIClient()) {
        Services.processCreditCards(false)
      }
    }
  }
}

/**
 * The singleton lets callers use these methods without constructing a TimeWarp.
 */
object TimeWarp extends TimeWarp
