/*
 * Scheduled job endpoint that decodes CoreServiceParams from the body and completes withdraw
 * orders between start and finish log lines. It replies with the scheduled time.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.model.ach.behavior.FundingService
import org.apache.camel.Body
import com.meltatia.queue.camel.CoreServiceParams
import com.meltatia.util.Jsonable
import com.meltatia.model.hibernate.Hibernate

class CashWithdrawCompletionJob extends JobEndPoint {

  protected def execute(@Body message: String): Any = {

    val params = Jsonable.unmarshall[CoreServiceParams](message).get

    info("Started Cash Withdraw Completion Service Job")
    // Only the service call is wrapped in the read-write block; the log lines and the reply stay
    // outside it.
    Hibernate.txReadWrite {
      FundingService.completeACHedWithdrawOrders()
    }
    info("Finished Cash Withdraw Completion Service Job")

    "received cash withdraw completion message at %s".format(params.scheduledTimeAt.toDateTimeString)
  }

}
