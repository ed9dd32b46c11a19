/*
 * Camel consumer bean that runs the batch credit card processing and settlement jobs, and charges
 * one card from a JSON request, logging when each starts and finishes. A charge looks up its fund
 * request by id, charges it and marks it funded, all inside a read-write transaction wrapped by
 * MessageQueue.captureAndDefer.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.Jsonable
import org.apache.camel.Body

import com.meltatia.model.services.{Services}
import com.meltatia.services.paymentcards.{PaymentCardChargeRequest}
import com.meltatia.model.paymentcards.{CreditCardFundRequest}
import com.meltatia.model.hibernate.{Hibernate}
import com.meltatia.queue.{MessageQueue}

class PaymentServicesEndPointLive extends PaymentServicesEndPoint {
  def processCreditCards(@Body contents: String) : Unit = {
    info("CreditCardProcessingService started")
    Services.processCreditCards()
    info("CreditCardProcessingService finished")
  }
  def settleCreditCards(@Body contents: String) : Unit = {
    info("CreditCardSettlementService started")
    Services.fundCreditCardFundRequests()
    info("CreditCardSettlementService finished")
  }
  def chargePaymentCard(@Body request:String):Boolean = {
    info("chargePaymentCard started")
    try {
      // The .get fails when unmarshalling yields nothing, so a malformed body ends in the catch
      // below and returns false.
      val chargeRequest = Jsonable.unmarshall[PaymentCardChargeRequest](request).get

      // The boolean returned by the transaction block is the method's result.
      MessageQueue.captureAndDefer({
        Hibernate.txReadWrite({ 
          // An unknown fund request id throws with the id in the message, which the catch below
          // logs before returning false.
          val fundRequest = CreditCardFundRequest.find(chargeRequest.fundRequestId).getOrElse(throw new RuntimeException("Can't find CreditCardFundRequest '" + chargeRequest.fundRequestId + "'"))
          val result = CreditCardFundRequest.requestToPaymentProcess(fundRequest).chargeCardAndMarkFunded(chargeRequest.submittedAt)
          info("chargePaymentCard finished")
          result
        })
      })
    } catch {
      // An untyped pattern catches every Throwable, so the caller always gets true or false and
      // never an exception.
      case r =>
        error("chargePaymentCard caught %s" format r, r)
        false
    }
  }
}
