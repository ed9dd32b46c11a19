/*
 * Credit card account entity that works out the card network from the leading digits of its
 * billing account number and prints itself with that number masked, falling back when reading the
 * number throws.
 */
package com.meltatia.model.account

import javax.persistence._

import com.meltatia.model.enums._
import com.meltatia.model.olap.OlapTrackableModel
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.EncryptedField._

@Entity
@DiscriminatorValue("CreditCardAccount")
@OlapTrackableModel
class CreditCardAccount extends Account {

  /**
   * Prefixes are checked in order: 4 is Visa, 51 to 55 MasterCard, 34 or 37 American Express; for
   * example 5412 gives MasterCard.
   */
  def cardType:PaymentCardType = {
    try {
      val accountNumber = billingDetail.accountNumber
      if(accountNumber.startsWith("4")) PaymentCardType.Visa
      else if(accountNumber.startsWith("51") || 
        accountNumber.startsWith("52") ||
        accountNumber.startsWith("53") ||
        accountNumber.startsWith("54") ||
        accountNumber.startsWith("55")) PaymentCardType.MasterCard
      else if(accountNumber.startsWith("37") || accountNumber.startsWith("34")) PaymentCardType.AmericanExpress
      else PaymentCardType.Unknown
    }
    catch {
      case _:Throwable => PaymentCardType.Unknown
    }
  }
  
  override def toString():String = {
    try {
      "%s %s - CreditCardFundRequest[%s]".format(cardType.toString,billingDetail.accountNumber.masked(),id)
    } 
    catch {
      // Leaves out the masked number but still calls cardType, which catches its own failures and
      // returns Unknown.
      case _:Throwable => "%s - CreditCardFundRequest[%s]".format(cardType.toString,id)
    }
  }
  
}
object  CreditCardAccount extends Crud[CreditCardAccount]
