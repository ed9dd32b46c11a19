/*
 * Declares an entity subclass of SystemUser with an empty Crud companion.
 */
package com.meltatia.model.system_user

import javax.persistence._
import com.meltatia.model.hibernate._

@Entity
@DiscriminatorValue("ExtranetUser")
class ExtranetUser extends SystemUser

object ExtranetUser extends Crud[ExtranetUser] {

}
