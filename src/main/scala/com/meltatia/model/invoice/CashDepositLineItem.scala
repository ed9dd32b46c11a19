/*
 * Persists cash deposit line items as an InvoiceLineItem subtype; changing the discriminator
 * string stops stored rows with the old value from loading as this class.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue

import com.meltatia.model.hibernate.Crud

/**
 *  Crediting cash to the customer's account.
 */
@Entity
@DiscriminatorValue("CashDepositLineItem")
class CashDepositLineItem extends InvoiceLineItem { }

/**
 * Companion giving Crud access typed to deposit items.
 */
object CashDepositLineItem extends Crud[CashDepositLineItem]
