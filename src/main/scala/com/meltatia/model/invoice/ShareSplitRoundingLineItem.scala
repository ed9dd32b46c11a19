/*
 * Declares an InvoiceLineItem JPA subclass with no fields of its own; rows with discriminator
 * ShareSplitRoundingLineItem load as it, and its companion extends Crud.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

object ShareSplitRoundingLineItem extends Crud[ShareSplitRoundingLineItem]

@Entity
@DiscriminatorValue(value = "ShareSplitRoundingLineItem")
class ShareSplitRoundingLineItem extends InvoiceLineItem {

}
