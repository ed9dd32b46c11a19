/*
 * Starts the whole core stack and checks that a scheduled service actually runs against MySQL. The
 * test inserts a sent withdrawal batch, creates a CronSchedule for the cash withdrawal completion
 * service, starts CoreServicesMain and polls until the batch is completed. It then checks that a
 * sent CronEntry exists and that the schedule is active in Quartz, and finally deactivates and
 * removes the schedule.
 */
package com.meltatia.boot

import org.junit.Test
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.jobs.CoreServices
import com.meltatia.model.cron.{CronEntry, CronSchedule}
import com.meltatia.model.enums.CronEntryState
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.querulous.Querulous
import com.meltatia.scheduler.Scheduler
import com.meltatia.util.IdFactory

class CoreServicesMainTest {

  @Test def startFiresAScheduledServiceWhoseConsumerWorksOnTheDatabase() {
    // Lazy vals, so Mongo and Hibernate start at most once for all the tests in this JVM.
    TestServices.mongo
    TestServices.hibernate
    // a withdrawal batch that was sent: the cash withdrawal completion service completes it
    val batchId = IdFactory.generateId
    Hibernate.txReadWrite(Querulous.execute(
      "insert into simple_funding_batches (type, id, state, lock_version) values (?, ?, ?, 0)", "AchWithdrawalBatch", batchId, "successfully_sent"))
    // In Quartz cron syntax, "0/1 * * * * ?" fires every second, so the service runs soon after
    // start.
    val schedule = CronSchedule.factory.newInstance(CoreServices.CASH_WITHDRAWAL_COMPLETION_SERVICE, "0/1 * * * * ?")
    try {
      CoreServicesMain.start()
      val state = () => Hibernate.txReadOnly(Querulous.selectOne("select state from simple_funding_batches where id = ?", batchId)(_.getString(1)))
      val deadline = System.currentTimeMillis + 30000
      // Polls every 500 ms for up to 30 seconds; the final assert reports the last state it read.
      while (state() != Some("completed") && System.currentTimeMillis < deadline) Thread.sleep(500)
      assertEquals(Some("completed"), state())
      val entries = Hibernate.txReadOnly(CronEntry.findAllByProperty("service" -> CoreServices.CASH_WITHDRAWAL_COMPLETION_SERVICE))
      assertTrue(entries.exists(_.state == CronEntryState.sent))
      assertTrue(Scheduler.isScheduled(schedule))
    } finally {
      // Deactivating the row and deleting the job stop later starts of the scheduler from firing
      // this service again.
      Hibernate.txReadWrite(Querulous.execute("update x_cron_schedules set active = 0 where id = ?", schedule.id))
      Scheduler.deleteSchedule(schedule)
    }
  }
}
