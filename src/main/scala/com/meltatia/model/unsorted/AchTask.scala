/*
 * Persists an AchEvent subtype stored under the AchTask discriminator value.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AchTask")
class AchTask extends AchEvent {
}

object AchTask extends Crud[AchTask]
