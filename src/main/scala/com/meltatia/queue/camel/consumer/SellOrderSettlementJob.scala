/*
 * Scheduled job that runs completion of aged sell orders and returns a receipt string naming the
 * scheduled time.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.Jsonable
import org.apache.camel._
import _root_.com.meltatia.queue.camel.CoreServiceParams
import _root_.com.meltatia.model.invoice.SellOrder

class SellOrderSettlementJob extends JobEndPoint {
  override protected def execute(@Body message: String): Any = {
    // The parsed params only stamp the scheduled time into the reply, but an unparseable body
    // stops the job before settlement.
    val params = Jsonable.unmarshall[CoreServiceParams](message).get
    info ("Started Sell Order Settlement Service Job")
    SellOrder.settlementService.completeAgedSellOrders()
    info ("Completed Sell Order Settlement Service Job")
    "received sell order settlement message at %s".format(params.scheduledTimeAt.toDateTimeString)
  }
}
