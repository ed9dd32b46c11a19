package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue

import com.meltatia.model.hibernate.Crud

/**
 *  Line Item used to discount an invoice.
 */
@Entity
@DiscriminatorValue("DiscountLineItem")
class DiscountLineItem extends InvoiceLineItem { }

/**
 * The companion binds Crud to DiscountLineItem instead of the InvoiceLineItem base.
 */
object DiscountLineItem extends Crud[DiscountLineItem]
