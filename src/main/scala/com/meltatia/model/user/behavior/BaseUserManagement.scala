/*
 * Gives one management interface over two user kinds, normal and accounting users. Companion
 * factories wrap a given user in an anonymous implementation that mixes in that kind's finder
 * trait, and a polymorphic reference is resolved first and routed to the matching factory. Buying
 * and selling account sources are left to implementations.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.user.{NormalUser, BaseUser}
import com.meltatia.model.hibernate.Polymorph
import scala.collection.JavaConversions._
import com.meltatia.model.account.AccountSource
import com.meltatia.model.user.accessor.NormalUserFinders
import com.meltatia.model.accounting_user.accessor.AccountingUserFinders
import com.meltatia.model.accounting_user.AccountingUser

trait BaseUserManagement {
  protected [this] def baseUser : BaseUser

  def buyAccountSource(orgId : String ) : AccountSource
  def sellAccountSource(orgId : String) : AccountSource

  /**
   * Normal users hold account objects, so their ids are mapped out; accounting users already store
   * ids; any other BaseUser subtype throws MatchError.
   */
  def accountIds : List[String] = {
    baseUser match {
      case nu : NormalUser => nu.accounts.map{_.id}.toList
      case au : AccountingUser => au.accountsId
    }
  }
}

object BaseUserManagement {
  protected [user] def apply(target : AccountingUser) : BaseUserManagement = {

    // The same target feeds both the finder trait's accountingUser and baseUser, so finders and
    // accountIds act on one user.
    new BaseUserManagement with AccountingUserFinders {
      def accountingUser = target
      override def baseUser = target
    }
  }

  protected [user] def apply(target : NormalUser) : BaseUserManagement = {
    new BaseUserManagement with NormalUserFinders {
      def user = target
      override def baseUser = target
    }
  }

  // Resolves the polymorphic reference and picks the management for its concrete user type
  protected [user] def apply(target : Polymorph) : BaseUserManagement = {
    // A resolved object of neither type throws MatchError.
    target.toLObject match {
      case user : NormalUser => { apply(user) }
      case user : AccountingUser => { apply(user) }
    }
  }

}
