/*
 * Builds and saves new admin and extranet users that start active, with unverified email and login
 * counters at zero, then sets their passwords.
 */
package com.meltatia.model.system_user.behavior

import com.meltatia.model.system_user.{AdminUser, ExtranetUser}

trait SystemUserFactory {
  def createAdminUser(fullName:String, emailAddress: String, roleMask:Option[Long] = Some(0), password:Option[String] = None): AdminUser = {
    val admin = new AdminUser
    admin.fullName = fullName
    admin.emailAddress = emailAddress 
    admin.rolesMask =  roleMask
    // Every admin built here is a super admin, whatever role mask is passed; the mask defaults to
    // Some(0).
    admin.superAdmin = true
    admin.emailVerified = false
    admin.active = true 
    admin.loginCount = Some(0)
    admin.failedLoginCount = Some(0)
    // The record is saved first, and then generatedEncryptedPassword sets the password from the
    // given option.
    admin.save()
    admin.generatedEncryptedPassword(password)
    admin
  }
  def createExtranetUser(fullName:String, emailAddress:String, password:Option[String] = None): ExtranetUser = {
    val extranet = new ExtranetUser
    extranet.fullName = fullName
    extranet.emailAddress = emailAddress
    extranet.emailVerified = false
    extranet.active = true
    // Extranet users get no role mask and are never super admins.
    extranet.rolesMask  = None
    extranet.superAdmin = false
    extranet.loginCount = Some(0)
    extranet.failedLoginCount = Some(0)
    extranet.save()
    extranet.generatedEncryptedPassword(password)
    extranet
  }
}
