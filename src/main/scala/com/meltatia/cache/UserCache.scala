/*
 * Fills a namespaced DbCache with CachedUser values built from NormalUser lookups; the companion
 * singleton uses namespace normal_users on SharedStore.
 */
package com.meltatia.cache

import com.meltatia.store.{Store, SharedStore, DbCache}
import com.meltatia.model.user.NormalUser

/**
 * Cache of key user information.
 */
class UserCache(namespace:String, store:Store) extends DbCache[CachedUser](namespace,store) {

  /**
   * Copies the profile names, primary email address and referral flag of the matched user.
   */
  def fetch(key: String) = {
    NormalUser.find(key).map{u =>
      CachedUser(u.id,u.profile.firstName,u.profile.lastName,u.primaryEmailAddress.getAddress,u.isReferred())
    }
  }
}

object UserCache extends UserCache("normal_users", SharedStore)
