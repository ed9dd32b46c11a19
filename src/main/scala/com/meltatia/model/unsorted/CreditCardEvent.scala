/*
 * Maps credit card events as a discriminated BillingEvent subtype with companion Crud access.
 */
package com.meltatia.model.unsorted

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value="CreditCardEvent")
class CreditCardEvent extends BillingEvent {

}

object CreditCardEvent extends Crud[CreditCardEvent] {

}
