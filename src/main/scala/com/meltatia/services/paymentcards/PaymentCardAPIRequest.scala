/*
 * Lists the amount and card fields that a charge request supplies.
 */
package com.meltatia.services.paymentcards

import com.meltatia.util.Money

trait PaymentCardAPIRequest {
    def chargeAmount: Money
    def cardNumber: String
    def cardExpirationMonth: String
    def cardExpirationYear: String
    def billingZip: String
}
