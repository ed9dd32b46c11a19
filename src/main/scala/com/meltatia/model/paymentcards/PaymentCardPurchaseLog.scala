/*
 * Records each card purchase attempt against a fund request as a Mongo document, and answers how
 * many attempts a request has had and whether any was approved.
 */
package com.meltatia.model.paymentcards

import com.meltatia.util.{Money, TimeSource}
import com.meltatia.util.logging.Logging
import com.novus.salat.annotations._
import java.util.UUID
import org.joda.time._
import com.mongodb.casbah.Imports._

/**
 * Each new log gets a random UUID as its Mongo _id and the current TimeSource time unless the
 * caller supplies them.
 */
case class PaymentCardPurchaseLog(
  @Key("_id") 
  id: String = UUID.randomUUID().toString(),
  createdAt: DateTime = TimeSource.newDateTime,
  amount: BigDecimal,
  approved: Boolean,
  userId: String,
  creditCardFundRequestId: String)

object PaymentCardPurchaseLog extends Logging {
  
  /**
   * Only the numeric amount of the Money is stored.
   */
  def saveLog(amount: Money, approved: Boolean, userId: String, creditCardFundRequestId: String) {
    val log: PaymentCardPurchaseLog = PaymentCardPurchaseLog(
      amount = amount.amount,
      approved = approved,
      userId = userId,
      creditCardFundRequestId = creditCardFundRequestId)
    
    PaymentCardPurchaseLogDAO.insert(log)
  }
  
  def countByFundRequest(creditCardFundRequestId: String): Int = {
    // Counts every attempt, approved or declined.
    PaymentCardPurchaseLogDAO.find(MongoDBObject(
      "creditCardFundRequestId" -> creditCardFundRequestId)).size
  }
  
  def hasSuccessfulPurchase(creditCardFundRequestId: String): Boolean = {
    // True once any approved entry exists for the request.
    PaymentCardPurchaseLogDAO.find(MongoDBObject(
      "creditCardFundRequestId" -> creditCardFundRequestId,
      "approved" -> true)).size >= 1
  }
  
  def findFundRequestById(creditCardFundRequestId: String): List[PaymentCardPurchaseLog] = {
    // Returns all log entries for the request, or an empty list when there are none.
    PaymentCardPurchaseLogDAO.find(MongoDBObject(
      "creditCardFundRequestId" -> creditCardFundRequestId)).toList  
  }
  
}
