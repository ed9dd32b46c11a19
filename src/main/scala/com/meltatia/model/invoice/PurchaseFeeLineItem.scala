/*
 * Maps purchase-fee invoice lines, set apart only by their discriminator value, with a Crud
 * companion.
 */
package com.meltatia.model.invoice

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("PurchaseFeeLineItem")
class PurchaseFeeLineItem extends InvoiceLineItem

object PurchaseFeeLineItem extends Crud[PurchaseFeeLineItem]
