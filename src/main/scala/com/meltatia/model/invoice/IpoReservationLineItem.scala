/*
 * Defines a JPA subtype of InvoiceLineItem that adds no fields of its own.
 */
package com.meltatia.model.invoice

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity

import com.meltatia.model.hibernate.Crud

/**
 * Stored rows of this subtype are identified by the discriminator value IpoReservationLineItem.
 */
@Entity
@DiscriminatorValue("IpoReservationLineItem")
class IpoReservationLineItem extends InvoiceLineItem

object IpoReservationLineItem extends Crud[IpoReservationLineItem]
