/*
 * Logs each card authorization outcome as a Salat-annotated document. saveLog flattens the amount,
 * approval flag, AVS and CVN codes and session details into one record and inserts it through
 * PaymentCardAuthLogDAO.
 */
package com.meltatia.model.paymentcards

import com.meltatia.auth.Session
import com.meltatia.util._
import com.novus.salat.annotations._
import org.joda.time.DateTime
import java.util.UUID

case class PaymentCardAuthLog(
  @Key("_id") id: String = UUID.randomUUID.toString,
  createdAt: DateTime = TimeSource.newDateTime,
  amount: BigDecimal,
  approved: Boolean,
  avsCode: String,
  cvnCode: String,
  sessionRemoteAddress: String,
  sessionTrackingId: String
)

object PaymentCardAuthLog {

  def saveLog(amount: Money, approved: Boolean, authResponseCodes: PaymentCardAuthCodes, session: Session) {
    // id and createdAt take their defaults: a fresh random UUID and TimeSource's current time.
    val log = PaymentCardAuthLog(
      amount = amount.amount,
      approved = approved,
      avsCode = authResponseCodes.avsCode,
      cvnCode = authResponseCodes.cvnResponseCode,
      sessionRemoteAddress = session.remoteAddress,
      sessionTrackingId = session.trackingId
    )
    PaymentCardAuthLogDAO.insert(log)
  }

}
