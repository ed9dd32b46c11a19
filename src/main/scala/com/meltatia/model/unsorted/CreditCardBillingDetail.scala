/*
 * Maps a credit card billing detail as a discriminated BillingDetail subtype whose account number
 * is checked with the Luhn checksum; the companion gives Crud access.
 */
package com.meltatia.model.unsorted

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value="CreditCardBillingDetail")
class CreditCardBillingDetail extends BillingDetail {
  // Implementation of Luhn Formula
  def isValidCardNumber : Boolean = {
    val cardNumber = this.accountNumber.value
    val sumTable = Array( Array( 0,1,2,3,4,5,6,7,8,9)
                ,Array( 0,2,4,6,8,1,3,5,7,9)
                )

    var sum = 0
    var flip = 0

    var i = cardNumber.length -1;
    while( i >= 0){
      val n  = cardNumber.charAt(i) - '0'

      if ( n < 0 || n > 9 ){
        return false
      }

      // Digits alternate rows from the right; row 1 holds doubled digits with their digits summed,
      // e.g. 7 → 14 → 5.
      sum += sumTable(flip & 0x01)(n)
      flip += 1

      i -= 1
    }
    // A zero sum rejects empty or all-zero numbers.
    sum != 0 && (sum % 10 == 0) 
  }
}

object CreditCardBillingDetail extends Crud[CreditCardBillingDetail] {

}
