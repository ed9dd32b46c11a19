/*
 * Maps a field-less InvoiceLineItem subclass; its companion extends Crud, typed to this entity.
 */
package com.meltatia.model.invoice

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BrokerPurchaseFeeLineItem")
class BrokerPurchaseFeeLineItem extends InvoiceLineItem
object BrokerPurchaseFeeLineItem extends Crud[BrokerPurchaseFeeLineItem]
