/*
 * Defines a queued message that asks for a payment card charge, and a service that checks a card
 * by sending a one-cent authorization through LinkPointAPIClient. Each attempt is logged with its
 * response codes, and declines also store the card number and expiry in a read-write transaction.
 */
package com.meltatia.services.paymentcards

import com.meltatia.util.Money
import com.meltatia.queue.message.MDMessage
import com.meltatia.model.paymentcards.PaymentCardAuthFailed
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.auth.Session
import org.joda.time.DateTime
import com.meltatia.model.paymentcards.PaymentCardAuthLog
import com.meltatia.util.logging.Logging
import com.meltatia.util.IdFactory
/**
 * The id defaults to a newly generated value per instance, so two requests for the same
 * fundRequestId differ unless an id is passed.
 */
case class PaymentCardChargeRequest(val fundRequestId : String, val submittedAt : DateTime,pid: Option[String]=None,  val id: String = IdFactory.generateId ) extends MDMessage {
  def camelEndPoint = "seda:charge_payment_card"
  def reliable = true

}
object PaymentCardService extends Logging{
  
  // Verifies the card with a small test charge; declined cards are recorded as failed attempts.
  def authorizePaymentCard(request : PaymentCardAuthRequest, session : Session) : Boolean = {
    val AUTH_CHARGE_AMOUNT : Money = Money("0.01")
	val linkPointRequest : LinkPointAuthRequest = new LinkPointAuthRequest(AUTH_CHARGE_AMOUNT, request)
    val response : LinkPointResponse = LinkPointAPIClient.authorizeCard(linkPointRequest)
    
    val isApproved : Boolean = response.isAuthorizeCardApproved
    // This runs for approvals and declines alike, outside the transaction used below.
    PaymentCardAuthLog.saveLog(amount = AUTH_CHARGE_AMOUNT, approved = isApproved, authResponseCodes = response.authResponseCodes, session = session);
    if(!isApproved) Hibernate.txReadWrite {PaymentCardAuthFailed.saveFailedAttempt(userId = session.userId, accountNumber = request.cardNumber, expMonth = request.cardExpirationMonth, expYear = request.cardExpirationYear)}

    isApproved
    
  }

}
