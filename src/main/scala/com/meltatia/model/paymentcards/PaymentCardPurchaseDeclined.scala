/*
 * Records declined card purchases as AuthAttempt rows that hold a digest of the card number and
 * expiry, and counts recent declines for a card by recomputing that digest and matching it in an
 * HQL count query.
 */
package com.meltatia.model.paymentcards

import com.meltatia.model.unsorted._
import com.meltatia.model.hibernate.Crud
import javax.persistence._


@Entity
@DiscriminatorValue(value = "PaymentCardPurchaseDeclined")
class PaymentCardPurchaseDeclined() extends AuthAttempt {
}

object PaymentCardPurchaseDeclined extends Crud[PaymentCardPurchaseDeclined] {

  def saveFailedAttempt(userId:String, accountNumber:String, expMonth:String, expYear:String):Unit = {
    // toInt throws NumberFormatException when the month or year string is not numeric.
    saveFailedAttempt(userId, accountNumber, expMonth.toInt, expYear.toInt)
  }
  def saveFailedAttempt(userId:String, accountNumber:String, expMonth:Int, expYear:Int):Unit = {
    val failedAttempt = new PaymentCardPurchaseDeclined
    failedAttempt.userId = userId
    failedAttempt.storePaymentCardAsDigest(accountNumber, expMonth, expYear)
    failedAttempt.save()
  }

  def countPurchasesDeclinedSince(accountNumber:String, expMonth:Int, expYear:Int, since:org.joda.time.DateTime): Int = {
    val digest = AuthAttempt.createCardNumberDigest(accountNumber, expMonth, expYear)

    val counts   = findByHQL(
      """select count(*) from PaymentCardPurchaseDeclined where
       card_number_digest = :digest and created_at > :startDate""",
      ("digest", digest), ("startDate", since.toDate)).asInstanceOf[List[Long]]

    // The count(*) query returns one Long row, which head takes and toInt narrows to Int.
    counts.head.toInt
  }

}
