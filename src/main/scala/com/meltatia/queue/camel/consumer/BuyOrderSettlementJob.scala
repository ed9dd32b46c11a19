/*
 * Scheduled job endpoint that decodes CoreServiceParams from the body and runs the aged buy order
 * settlement between start and end log lines. It returns a reply naming the scheduled time.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.model.trade.behavior.BuyOrderSettlementService
import org.apache.camel.Body
import com.meltatia.queue.camel.CoreServiceParams
import com.meltatia.util.Jsonable

class BuyOrderSettlementJob extends JobEndPoint {

  protected def execute(@Body message: String): Any = {

    val params = Jsonable.unmarshall[CoreServiceParams](message).get

    info("Started Buy Order Settlement Service Job")
    BuyOrderSettlementService.completeAgedBuyOrders()
    info("Completed Buy Order Settlement Service Job")

    "received buy order settlement message at %s".format(params.scheduledTimeAt.toDateTimeString)
  }

}
