/*
 * Scheduled job endpoint that decodes CoreServiceParams from the body, then creates direct offer
 * trades through the CSOP trade creation service between start and end log lines. It returns a
 * reply naming the scheduled time.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.Body
import com.meltatia.model.trade.TradeInfo
import com.meltatia.queue.camel.CoreServiceParams
import com.meltatia.util.Jsonable

class CreateCsopTradeJob extends JobEndPoint {

  protected def execute(@Body message: String): Any = {

    val params = Jsonable.unmarshall[CoreServiceParams](message).get

    info("Started CSOP Trade Creation Service Job")
    TradeInfo.csopTradeCreationService.createDirectOfferTrades()
    info("Completed CSOP Trade Creation Service Job")

    "received create csop trade message at %s".format(params.scheduledTimeAt.toDateTimeString)
  }

}
