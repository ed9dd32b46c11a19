/*
 * Maps the sensitive_activities rows whose type column reads StateChangeActivity; the companion
 * extends Crud for this entity.
 */
package com.meltatia.model.audit

import com.meltatia.model.hibernate.Crud
import javax.persistence.{Entity, DiscriminatorValue}

@Entity
@DiscriminatorValue(value = "StateChangeActivity")
class StateChangeActivity extends SensitiveActivity

object StateChangeActivity extends Crud[StateChangeActivity]
