/*
 * Salat DAO that stores PaymentCardPurchaseLog records, keyed by String ids, in the payments
 * database's paycard_purchase_log collection.
 */
package com.meltatia.model.paymentcards

import com.meltatia.mongodb.{MongoDbFactory}
import com.novus.salat._
import com.novus.salat.global._
import com.novus.salat.dao._

object PaymentCardPurchaseLogDAO extends SalatDAO[PaymentCardPurchaseLog, String](
  collection = MongoDbFactory.paymentsDb("paycard_purchase_log")
  ) {
  import com.mongodb.casbah.commons.conversions.scala._
  // Runs once when the object initializes, so Joda time fields convert to and from MongoDB.
  RegisterJodaTimeConversionHelpers()
}
