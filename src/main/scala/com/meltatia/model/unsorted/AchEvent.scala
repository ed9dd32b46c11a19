/*
 * Persists a BillingEvent subtype stored under the AchEvent discriminator value.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AchEvent")
class AchEvent extends BillingEvent {
}

object AchEvent extends Crud[AchEvent]
