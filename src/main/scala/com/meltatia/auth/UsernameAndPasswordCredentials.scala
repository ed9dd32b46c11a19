package com.meltatia.auth

/**
 * Implement a class that carries around a username and password as credentials,
 * together with the remote address of the user.
 *
 * The string form leaves the password out.
 */
case class  UsernameAndPasswordCredentials( username      : String
                                          , password      : String
                                          , remoteAddress : String) extends Credentials {
  /**
   * A case class's default toString would include the password. This one shows only username and
   * address.
   */
  override def toString():String = "%s@%s".format(username,remoteAddress)
}
