/*
 * Sets a system user's password salt and digest, and switches its active flag, persisting each
 * change on the user supplied by systemUser.
 */
package com.meltatia.model.system_user.behavior

import com.meltatia.cas.AuthlogicAuthenticator
import java.security.SecureRandom
import com.meltatia.model.system_user.SystemUser

trait SystemUserProfileManagement {
  val random = new SecureRandom
  val authenticator = new AuthlogicAuthenticator
  def systemUser:SystemUser

  def generatedEncryptedPassword( password:Option[String] = None) {
    // random hex string from the secure generator
    def randomHex = {
      val bytes = new Array[Byte](16)
      random.nextBytes(bytes)
      // Each of the 16 bytes becomes two lowercase hex digits, giving 32 characters; masking with
      // 0xff stops negative bytes from sign-extending.
      bytes.map(b => "%02x".format(b & 0xff)).mkString
    }
    val passwordToUse = password.getOrElse(randomHex)
    systemUser.passwordSalt = randomHex
    systemUser.cryptedPassword = authenticator.digestPassword(passwordToUse,systemUser.passwordSalt)
    systemUser.update()
  }
  def markActive() {
    systemUser.active = true
    systemUser.save()
  }
  def markInactive() {
    systemUser.active = false
    systemUser.save()
  }
}
