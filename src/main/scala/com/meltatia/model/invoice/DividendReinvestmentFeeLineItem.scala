/*
 * Maps a subtype of InvoiceLineItem that adds no fields of its own, for persistence.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

/**
 * Rows that carry this discriminator string are loaded as this class.
 */
@Entity
@DiscriminatorValue("DividendReinvestmentFeeLineItem")
class DividendReinvestmentFeeLineItem extends InvoiceLineItem {
}

object DividendReinvestmentFeeLineItem extends Crud[DividendReinvestmentFeeLineItem] {
}
