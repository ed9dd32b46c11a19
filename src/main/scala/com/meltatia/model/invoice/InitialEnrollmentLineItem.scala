/*
 * Maps a subtype of InvoiceLineItem that adds no fields of its own, for persistence.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("InitialEnrollmentLineItem")
class InitialEnrollmentLineItem extends InvoiceLineItem {
}

/**
 * The companion mixes in Crud, parameterized by this entity.
 */
object InitialEnrollmentLineItem extends Crud[InitialEnrollmentLineItem] {
}
