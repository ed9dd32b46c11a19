/*
 * Declares an InvoiceLineItem JPA subclass adding no fields, told apart by discriminator
 * ShareSplitLineItem, with a companion object extending Crud.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

object ShareSplitLineItem extends Crud[ShareSplitLineItem]

@Entity
@DiscriminatorValue(value = "ShareSplitLineItem")
class ShareSplitLineItem extends InvoiceLineItem {

}
