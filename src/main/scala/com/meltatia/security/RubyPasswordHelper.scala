package com.meltatia.security

import com.meltatia.util._

/**
 * A utility for generating salted passwords using SHA1 hashing.
 */
object RubyPasswordHelper {
  /**
   * Hashes the password as "salt--password--" with SHA1.
   */
  def encodePassword(rawPassword: String, salt: String) = {
    HashHelper.hexDigest(HashHelper.sha1)(rawPasswordWithSalt(rawPassword, salt))
  }

  private def rawPasswordWithSalt(challenge: String, salt: String) = "%s--%s--".format(salt, challenge)
}
