/*
 * Stores purchase line items as InvoiceLineItem rows tagged by the discriminator value shown.
 */
package com.meltatia.model.invoice
import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue(value = "PurchaseInvoiceLineItem")
class PurchaseInvoiceLineItem extends InvoiceLineItem {

}
object PurchaseInvoiceLineItem extends Crud[PurchaseInvoiceLineItem]{
}
