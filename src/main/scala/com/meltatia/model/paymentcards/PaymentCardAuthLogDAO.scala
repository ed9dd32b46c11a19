/*
 * Salat DAO storing PaymentCardAuthLog documents with String ids in the payments database's
 * paycard_auth_log collection, registering Joda-Time conversions on initialisation.
 */
package com.meltatia.model.paymentcards

import com.meltatia.mongodb.MongoDbFactory
import com.novus.salat.dao.SalatDAO
import com.novus.salat.global._
import com.mongodb.casbah.commons.conversions.scala._

object PaymentCardAuthLogDAO extends SalatDAO[PaymentCardAuthLog, String](MongoDbFactory.paymentsDb("paycard_auth_log")) {
  RegisterJodaTimeConversionHelpers()
}
