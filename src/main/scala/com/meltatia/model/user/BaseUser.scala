/*
 * Mapped base for user entities that passes each concrete user to BaseUserManagement, while the
 * companion's implicit conversion wraps any BaseUser in proxied BaseUserFinders.
 */
package com.meltatia.model.user

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.LObjectExtended
import javax.persistence.MappedSuperclass
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.accessor.BaseUserFinders
import com.meltatia.model.user.behavior.BaseUserManagement

@MappedSuperclass
trait BaseUser extends LObjectExtended {
  def sharedBehaviors = this match {
    case user: NormalUser => BaseUserManagement(user)
    case user: com.meltatia.model.accounting_user.AccountingUser => BaseUserManagement(user)
    // Only NormalUser and AccountingUser match, so any other subtype fails here at runtime.
    case _ => throw new RuntimeException("Unknow user type")
  }
}
object BaseUser extends ActionProxyFactory {
  def sharedBehaviors(user: Polymorph) = BaseUserManagement(user)

  /**
   * Lets finder methods be called directly on a BaseUser, built through proxy from
   * ActionProxyFactory.
   */
  implicit def user2txFinders(target: BaseUser) = proxy(new BaseUserFinders {
    def baseUser = target

    private def user = target
  })
}
