/*
 * Batch subtype stored in funding_batches under type value "GiftBatch".
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "GiftBatch")
class GiftBatch() extends FundingBatch() {

}

object GiftBatch extends Crud[GiftBatch]
