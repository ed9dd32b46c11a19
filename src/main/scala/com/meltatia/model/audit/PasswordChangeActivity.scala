/*
 * Field-less SensitiveActivity subtype tagged PasswordChangeActivity, with Crud operations on its
 * companion.
 */
package com.meltatia.model.audit

import javax.persistence._

import com.meltatia.model.hibernate.Crud
@Entity
@DiscriminatorValue(value = "PasswordChangeActivity")
class PasswordChangeActivity extends SensitiveActivity

object PasswordChangeActivity extends Crud[PasswordChangeActivity]{ 
  
}
