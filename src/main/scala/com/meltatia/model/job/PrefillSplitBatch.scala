/*
 * Maps PrefillBatch rows whose discriminator is "PrefillSplitBatch" to this subtype; its companion
 * supplies Crud operations.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "PrefillSplitBatch")
class PrefillSplitBatch extends PrefillBatch

object PrefillSplitBatch extends Crud[PrefillSplitBatch]
