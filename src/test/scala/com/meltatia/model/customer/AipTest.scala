/*
 * Follows one AIP schedule from creation through a monthly buy to cancellation, for a user from
 * csopUser. The schedule is created inside one transaction after verifying the user. The
 * scheduled-buy service then runs with the clock faked to the chosen day. Counts against
 * aip_schedules and invoices confirm each step.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.aip.{AipSchedule, RepeatingEvent}
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.enums.{AipRepeatType, FundingSource}
import com.meltatia.model.services.Services
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.behavior.AipScheduleData
import com.meltatia.util.{Money, TimeSource}

/** An AIP schedule, the monthly run that buys on it, and its cancelling. */
class AipTest {
  @Test def scheduleIsBoughtOnItsDayAndCanBeCancelled() {
    val (user, org, offer) = csopUser()
    // Starts at noon 33 days ahead and steps forward past days 29 to 31, so the repeat day exists
    // in every month. For example, a start on the 30th becomes the 31st and then the 1st.
    var runAt = TimeSource.newDateTime.plusDays(33).withTime(12, 0, 0, 0)
    while (runAt.getDayOfMonth > 28) runAt = runAt.plusDays(1)
    val data = new AipScheduleData
    data.offerId = offer.id; data.fundingSource = FundingSource.ACH; data.amount = Money("50.00")
    data.repeatingEvent = new RepeatingEvent
    data.repeatingEvent.interval = AipRepeatType.MONTHLY; data.repeatingEvent.repeatsOn = runAt.getDayOfMonth.toString
    val schedule = tx {
      val u = NormalUser.find(user.id).get
      // The user is marked verified before the schedule is created in the same transaction.
      u.markAsVerified()
      u.createAipSchedule(data)
    }
    assertEquals(1, count("select count(*) from aip_schedules where id = ? and user_id = ? and state = 'ACTIVE' and amount = 50", schedule.id, user.id))
    // Running on the repeat day must create at least one buy order.
    val created = TimeSource.withFakeNow(runAt) { Services.createScheduledBuys(runAt) }
    assertTrue(created >= 1)
    // Exactly one pending 50.00 BuyOrder belongs to this schedule.
    assertEquals(1, count("select count(*) from invoices where type = 'BuyOrder' and aip_schedule_id = ? and total_dollar_amount = 50 and state = 'pending'", schedule.id))
    // cancel returns true and leaves the schedule CANCELLED.
    assertTrue(tx { AipSchedule.find(schedule.id).get.cancel() })
    assertEquals(1, count("select count(*) from aip_schedules where id = ? and state = 'CANCELLED'", schedule.id))
  }
}
