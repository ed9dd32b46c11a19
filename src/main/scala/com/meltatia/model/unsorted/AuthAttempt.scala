/*
 * Records authentication attempts in auth_attempts, keeping a card-details digest rather than the
 * card number itself; counting attempts recomputes that digest from the same inputs, so both
 * methods must build it identically.
 */
package com.meltatia.model.unsorted

import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import org.joda.time.DateTime
import com.meltatia.util.{HashHelper}

@Entity
@Table(name = "auth_attempts")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("AuthAttempt")
class AuthAttempt
  extends LObjectExtended {
  @Column(name = "user_id") @BeanProperty var userId: String = null
  @Column(name = "card_number_digest") @BeanProperty var cardNumberDigest: String = null

  /**
   * Replaces any earlier digest on this attempt; the card number itself is not stored.
   */
  def storePaymentCardAsDigest(accountNumber: String, expMonth: Int, expYear: Int) {
    cardNumberDigest = AuthAttempt.createCardNumberDigest(accountNumber, expMonth, expYear)
  }

}

object AuthAttempt extends Crud[AuthAttempt] {
  def createCardNumberDigest(accountNumber: String, expMonth: Int, expYear: Int) = {
    // Year padded to four digits, month to five: year 27, account 1234, month 3 give
    // 0027123400003.
    val cardText = "%04d%s%05d".format(expYear, accountNumber, expMonth)
    HashHelper.sha1Hex(cardText)
  }

  def countCardAttemptsSince(accountNumber: String, expMonth: Int, expYear: Int, since: DateTime): Int = {
    val digest: String = createCardNumberDigest(accountNumber, expMonth, expYear)
    val counts = findByHQL("""select count(*) from AuthAttempt where
       card_number_digest = :digest and created_at > :startDate""", "digest" -> digest, "startDate" -> since.toDate)
    // The count(*) query returns one Long row; only attempts created strictly after since are
    // counted.
    counts.head.asInstanceOf[Long].toInt
  }
}
