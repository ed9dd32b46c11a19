/*
 * Maps an InvoiceLineItem subclass that adds no fields, only its own discriminator value.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AdjustmentLineItem")
class AdjustmentLineItem extends InvoiceLineItem
object AdjustmentLineItem extends Crud[AdjustmentLineItem]
