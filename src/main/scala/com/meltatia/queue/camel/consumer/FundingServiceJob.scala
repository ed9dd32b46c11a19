/*
 * Job endpoint that parses its message as CoreServiceParams and runs three funding steps in one
 * read-write transaction: it funds all fund requests as of now, funds all invoices and marks cash
 * deposit orders completed. It then replies with text naming the scheduled time.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.queue.camel.CoreServiceParams
import com.meltatia.util.Formatting
import com.meltatia.util.logging.Logging
import org.apache.camel.Body

class FundingServiceJob extends JobEndPoint with Logging with Formatting {

  protected def execute(@Body message: String): Any = {
    import com.meltatia.util.{Jsonable, TimeSource}
    import com.meltatia.model.ach.FundRequest
    import com.meltatia.model.hibernate.Hibernate
    
    val params: CoreServiceParams = Jsonable.unmarshall[CoreServiceParams](message).get
    info("Started Funding Service Job")
    Hibernate.txReadWrite {
      FundRequest.service.fundAllFundRequests(TimeSource.newDateTime)
      FundRequest.service.fundAllInvoices
      FundRequest.service.markCashDepositOrdersAsCompleted()
    }
    info("Completed Funding Service Job")
    "received funding message at %s" format params.scheduledTimeAt.toDateTimeString
  }
}
