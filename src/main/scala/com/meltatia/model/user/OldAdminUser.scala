/*
 * A User subtype stored under the discriminator value "OldAdminUser", adding no fields of its own.
 */
package com.meltatia.model.user

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.hibernate.Crud

object OldAdminUser extends Crud[OldAdminUser]
@Entity
  @DiscriminatorValue(value="OldAdminUser")
  class OldAdminUser extends User
