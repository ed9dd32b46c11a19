/*
 * Declares the AchBatch entity, a FundingBatch stored under discriminator AchBatch, with a Crud
 * companion.
 */
package com.meltatia.model.job

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value="AchBatch")
class AchBatch extends FundingBatch {

}

object AchBatch extends Crud[AchBatch]
