/*
 * Maps a subtype of InvoiceLineItem that adds no fields of its own, for persistence.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

/**
 * The discriminator string repeats the class name.
 */
@Entity
@DiscriminatorValue("FractionalCrossSaleLineItem")
class FractionalCrossSaleLineItem extends InvoiceLineItem {
}

object FractionalCrossSaleLineItem extends Crud[FractionalCrossSaleLineItem] {
}
