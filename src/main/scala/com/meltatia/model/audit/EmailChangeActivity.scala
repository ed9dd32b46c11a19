/*
 * JPA entity for sensitive activity rows with discriminator EmailChangeActivity, plus CRUD access
 * through its companion.
 */
package com.meltatia.model.audit

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value="EmailChangeActivity")
class EmailChangeActivity extends SensitiveActivity
object EmailChangeActivity extends Crud[EmailChangeActivity]
