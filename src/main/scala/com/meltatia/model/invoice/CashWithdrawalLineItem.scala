/*
 * Persists cash withdrawal line items as an InvoiceLineItem subtype with no fields beyond those it
 * inherits.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue

import com.meltatia.model.hibernate.Crud

/**
 *  Withdrawing cash from the customer's account.
 */
@Entity
@DiscriminatorValue("CashWithdrawalLineItem")
class CashWithdrawalLineItem extends InvoiceLineItem { }

/**
 * Companion giving Crud access typed to withdrawal items.
 */
object CashWithdrawalLineItem extends Crud[CashWithdrawalLineItem]
