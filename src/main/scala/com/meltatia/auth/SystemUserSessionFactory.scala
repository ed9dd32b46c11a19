package com.meltatia.auth

import com.meltatia.config.CoreConfig
import com.meltatia.model.system_user.SystemUser
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.util.IdFactory
import com.meltatia.util.StringHelpers.normalizeString
import com.meltatia.cas.AuthlogicAuthenticator

class SystemUserSessionFactory extends UserSessionFactory with IdFactory {
  val authenticator = new AuthlogicAuthenticator()
  
  /**
   * Attempts to authenticate a user with a given username and password.
   * Creates a new session when authentication is successful.  Returns None
   * when the user is unknown or the password does not match, and throws
   * AuthenticationException when the user is inactive.
   */
  def login(username: String, password: String, remoteAddress: String) = {
    // Lookup uses the normalized username, so differently formatted input finds the same user, and
    // the inactive-user message reports the normalized form.
    val usernameToUse = normalizeString(username)
    Hibernate.txReadWrite {
      SystemUser.findByUsername(usernameToUse) match {
        case None =>
          None
        case Some(user) => {
          debug("found user, %s, with id, %s".format(user.emailAddress, user.id))
          // validate password
          val digestedText = authenticator.digestPassword(password, user.passwordSalt)
          if (digestedText == user.cryptedPassword) {
            // The active check runs only after the password matches, so only a caller with the
            // right password learns the account is inactive; a wrong password still returns None.
            if (!user.active) {
              val message = "username and password were valid.  However, system user, %s, is inactive.".format(usernameToUse)
              debug(message)
              throw new AuthenticationException(message);
            }
            // user was found and password is valid
            debug("logging in user, %s".format(user.emailAddress))
            val sessionId = generateId
            val roles = UserRoles.bitMaskToRoles(user.rolesMask.get)
            // userType is the runtime class's simple name, and defaultLoginPath matches on these
            // strings, so renaming a user class changes the redirect.
            val session = Session(user.id, user.fullName, user.emailAddress,
              user.getClass.getSimpleName, remoteAddress, roles)
            Some(SessionAndId(sessionId, session))
          } else {
            debug("email and password did not match")
            None
          }
        }
      }
    }
  }
  
  def defaultLoginPath(session: Session): String = {
    session.userType match {
      case "AdminUser" => 
        "%s/admin/operations".format(CoreConfig.siteAdmin)
      case "ExtranetUser" => 
        "%s/admin/operations".format(CoreConfig.siteExtranet)
      // Any other user type goes to the site root.
      case _ => "/"
    }
  }
}
