/*
 * Adds a second persisted purchase-fee line item subtype with its own CRUD companion object.
 */
package com.meltatia.model.invoice

import com.meltatia.model.hibernate.Crud

import javax.persistence.{ Entity, DiscriminatorValue };

/**
 * This discriminator string must differ from sibling subtypes so stored rows map back correctly.
 */
@Entity
@DiscriminatorValue("YearlySixthPurchaseFeeLineItem")
class YearlySixthPurchaseFeeLineItem() extends PurchaseFeeLineItem

object YearlySixthPurchaseFeeLineItem extends Crud[YearlySixthPurchaseFeeLineItem]
