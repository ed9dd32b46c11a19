/*
 * Caches a user's login record, checks a password by hashing it with the stored salt, and builds a
 * session from the record; CachedLogins keeps these records under the "logins" namespace of the
 * shared store.
 */
package com.meltatia.cache

import com.meltatia.auth.Session
import com.meltatia.store.{SharedStore, Store, ObjectRepository}
import com.meltatia.security.RubyPasswordHelper

case class LoginCache(userId: String, name: String, email: String, userType: String,
                      encryptedPassword: String, passwordSalt: String, disabled: Boolean) extends Cacheable {
  def isPasswordValid(password: String) : Boolean = {
    // A password is valid only when its salted hash exactly equals the stored hash.
    RubyPasswordHelper.encodePassword(password, passwordSalt) == encryptedPassword
  }
  
  def toSession(remoteAddress: String) = new Session(userId, name, email, userType, remoteAddress) 
}

/**
 * The login cache repository
 * @param namespace the namespace
 * @param store the object storage facility
 */

class CachedLogins(namespace: String, store: Store) extends ObjectRepository[LoginCache](namespace, store)
object CachedLogins extends CachedLogins("logins", SharedStore)
