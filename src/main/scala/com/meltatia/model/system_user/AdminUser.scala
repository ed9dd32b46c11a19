/*
 * Maps an admin as a JPA entity subtype of SystemUser stored under the "AdminUser" discriminator.
 * Its companion adds CRUD access and implicit conversions that bind an admin to proxied profile
 * and adjustment behaviours.
 */
package com.meltatia.model.system_user

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.system_user.behavior.{AdjustmentManagement, SystemUserProfileManagement}
import javax.persistence.{DiscriminatorValue, Entity}

@Entity
@DiscriminatorValue("AdminUser")
class AdminUser extends SystemUser

object AdminUser extends Crud[AdminUser] with ActionProxyFactory {
  // Behaviour traits are bound to the admin and wrapped in an action proxy
  implicit def admin2profileManager(target:AdminUser) = proxy(new SystemUserProfileManagement {
    override def systemUser: AdminUser = target
  })

  /**
   * Each conversion builds a new behaviour instance on every call, bound to the converted admin.
   */
  implicit def admin2adjustmentManager(target:AdminUser): AdjustmentManagement = proxy(new AdjustmentManagement {
    override def admin: AdminUser = target
  })
}
