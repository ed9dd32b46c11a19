/*
 * Persists failed card authorizations as entities and counts one card's failures after a given
 * time. Saving passes the card number and expiry to storePaymentCardAsDigest, while counting
 * builds a digest from the same three values with AuthAttempt.createCardNumberDigest and matches
 * it against card_number_digest in HQL.
 */
package com.meltatia.model.paymentcards

import com.meltatia.model.hibernate._
import com.meltatia.model.unsorted._
import javax.persistence._
import org.joda.time.DateTime

@Entity
@DiscriminatorValue("PaymentCardAuthFailed")
class PaymentCardAuthFailed extends AuthAttempt

object PaymentCardAuthFailed extends Crud[PaymentCardAuthFailed] {

  def saveFailedAttempt(userId: String, accountNumber: String, expMonth: String, expYear: String) {
    // toInt throws NumberFormatException on a non-numeric month or year, so nothing is saved in
    // that case.
    saveFailedAttempt(userId, accountNumber, expMonth.toInt, expYear.toInt)
  }

  def saveFailedAttempt(userId: String, accountNumber: String, expMonth: Int, expYear: Int) {
    val payCardAuthFailed = new PaymentCardAuthFailed();
    payCardAuthFailed.userId = userId
    payCardAuthFailed.storePaymentCardAsDigest(accountNumber, expMonth, expYear)
    payCardAuthFailed.save
  }

  /**
   * Count the number of failed attempts on this payment card since the DateTime.
   */
  def countAuthorizationsFailedSince(accountNumber: String, expMonth: Int, expYear: Int,
                                     since: DateTime): Int = {
    val digest = AuthAttempt.createCardNumberDigest(accountNumber, expMonth, expYear)
    val counts = findByHQL("""select count(*) from PaymentCardAuthFailed where
       card_number_digest = :digest and created_at > :startDate""", 
       ("digest", digest), ("startDate", since.toDate()));
    // count(*) returns a single Long row, narrowed here to Int.
    counts.head.asInstanceOf[Long].toInt;
  }

}
