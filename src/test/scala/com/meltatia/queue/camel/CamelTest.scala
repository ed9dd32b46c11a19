package com.meltatia.queue.camel

import org.junit.Test
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.job.CronActivity
import com.meltatia.queue.message.Echo
import com.meltatia.util.TimeSource

/** Messages sent through Camel's routes reach the consumer beans of esb.xml. */
class CamelTest {

  @Test def echoRouteRepliesThroughBasicServices() {
    val echo = Echo()
    val reply: String = Camel.request[String](echo)
    assertEquals("received - " + echo.toJson, reply)
  }

  @Test def enqueuedCashWithdrawCompletionRunsItsJobOnTheDatabase() {
    TestServices.hibernate
    val task = "loyal3:jobs:CashWithdrawCompletionJob"
    def ended = Hibernate.txReadOnly {
      CronActivity.findAllByProperty("task" -> task).filter(a => a.runTime.isDefined && a.exceptionThrown == null).map(_.id).toSet
    }
    val before = ended
    Camel.enqueue(CashWithdrawCompletionServiceMessage(TimeSource.newDateTime))
    val deadline = System.currentTimeMillis + 30000
    while ((ended -- before).isEmpty && System.currentTimeMillis < deadline) Thread.sleep(200)
    assertFalse("the job recorded a completed run without error", (ended -- before).isEmpty)
  }
}
