/*
 * Maps recurring purchase items directly under InvoiceLineItem, so queries for
 * PurchaseInvoiceLineItem exclude them.
 */
package com.meltatia.model.invoice
import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue(value = "RecurringPurchaseLineItem")
class RecurringPurchaseLineItem extends InvoiceLineItem {
}
object RecurringPurchaseLineItem extends Crud[RecurringPurchaseLineItem]{
}
