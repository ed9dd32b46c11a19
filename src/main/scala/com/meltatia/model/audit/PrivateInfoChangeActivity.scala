/*
 * Maps the sensitive_activities rows whose type column reads PrivateInfoChangeActivity; the
 * companion extends Crud for this entity.
 */
package com.meltatia.model.audit

import com.meltatia.model.hibernate.Crud
import javax.persistence.{Entity, DiscriminatorValue}

@Entity
@DiscriminatorValue(value = "PrivateInfoChangeActivity")
class PrivateInfoChangeActivity extends SensitiveActivity

object PrivateInfoChangeActivity extends Crud[PrivateInfoChangeActivity]
