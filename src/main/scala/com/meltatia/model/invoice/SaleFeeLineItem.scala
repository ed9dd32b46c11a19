/*
 * Maps sale fee line items as InvoiceLineItem rows distinguished by their discriminator value.
 */
package com.meltatia.model.invoice
import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue(value = "SaleFeeLineItem")
class SaleFeeLineItem extends InvoiceLineItem {
}
object SaleFeeLineItem extends Crud[SaleFeeLineItem]{
}
