/*
 * Declares a persisted purchase-fee line item subtype and its CRUD companion.
 */
package com.meltatia.model.invoice

import com.meltatia.model.hibernate.Crud

import javax.persistence.{ Entity, DiscriminatorValue };

/**
 * Rows carrying this discriminator value load as this subtype.
 */
@Entity
@DiscriminatorValue("YearlyFirstPurchaseFeeLineItem")
class YearlyFirstPurchaseFeeLineItem() extends PurchaseFeeLineItem

object YearlyFirstPurchaseFeeLineItem extends Crud[YearlyFirstPurchaseFeeLineItem]
