/*
 * Scheduled job that funds credit card fund requests, logging start and finish; the message body
 * is never read.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.services.Services
import org.apache.camel._

/**
  fund request settlement job
 */
class SettleCreditCardJob extends JobEndPoint {

  override protected def execute(@Body message: String): Any = {
    info("CreditCardSettlementService started")
    // Keeps all funding writes in one read-write transaction.
    Hibernate.txReadWrite {
      Services.fundCreditCardFundRequests()
    }

    info("CreditCardSettlementService finished")
  }

}
