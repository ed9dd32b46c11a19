/*
 * Holds authorization response codes; avsCode joins response code and card type, e.g. "Y" and "1"
 * give "Y1".
 */
package com.meltatia.model.paymentcards

case class PaymentCardAuthCodes(
  avsReponseCode: String,
  avsCardType: String,
  cvnResponseCode: String
) {
  def avsCode = avsReponseCode + avsCardType
}
