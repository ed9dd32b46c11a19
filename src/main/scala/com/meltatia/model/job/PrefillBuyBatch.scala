/*
 * Maps PrefillBatch rows whose discriminator is "PrefillBuyBatch" to this subtype, with Crud
 * operations.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "PrefillBuyBatch")
class PrefillBuyBatch extends PrefillBatch

object PrefillBuyBatch extends Crud[PrefillBuyBatch]
