/*
 * Persists broker-sale fee line items as an InvoiceLineItem subtype that adds no fields and is
 * told apart only by its discriminator string.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue

import com.meltatia.model.hibernate.Crud

/**
 *  Fees associated with a broker sale
 */
@Entity
@DiscriminatorValue("BrokerSaleFeeLineItem")
class BrokerSaleFeeLineItem extends InvoiceLineItem { }

/**
 * Companion giving Crud access typed to broker-sale fee items.
 */
object BrokerSaleFeeLineItem extends Crud[BrokerSaleFeeLineItem]
