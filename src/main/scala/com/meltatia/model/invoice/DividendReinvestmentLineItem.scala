/*
 * Maps a subtype of PurchaseInvoiceLineItem that adds no fields of its own, for persistence.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("DividendReinvestmentLineItem")
class DividendReinvestmentLineItem extends PurchaseInvoiceLineItem {
}

/**
 * The companion mixes in Crud, parameterized by this entity.
 */
object DividendReinvestmentLineItem extends Crud[DividendReinvestmentLineItem] {
}
