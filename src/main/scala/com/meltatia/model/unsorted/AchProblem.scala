/*
 * Persists an AchEvent subtype stored under the AchProblem discriminator value.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AchProblem")
class AchProblem extends AchEvent {
}

object AchProblem extends Crud[AchProblem]
