/*
 * Holds card, security code and billing address details for an authorization.
 */
package com.meltatia.services.paymentcards

case class PaymentCardAuthRequest(
    cardNumber: String,
    cardExpirationMonth: String,
    cardExpirationYear: String,
    cvmNumber: String,
    billingAddressNumber: String,
    billingZip: String
)
