/*
 * Maps a purchase line item subtype, so JPA queries for PurchaseInvoiceLineItem also return these
 * rows.
 */
package com.meltatia.model.invoice
import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue(value = "RecurredPurchaseLineItem")
class RecurredPurchaseLineItem extends PurchaseInvoiceLineItem {
  
}
object RecurredPurchaseLineItem extends Crud[RecurredPurchaseLineItem] {
}
