/*
 * Loads every user in a block whose primary email joins to a profile, and builds one LoginCache
 * record per row. Each record is stored in CachedLogins, keyed by its email and given
 * CoreConfig.cachedLoginTimeout. The row callback tallies a count, which the closing log line
 * reports.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.user.NormalUser
import com.meltatia.util.logging.Logging
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.Profile
import com.meltatia.cache.{CachedLogins, LoginCache}
import com.meltatia.config.CoreConfig

trait UserCache extends Logging {
  
  def hydrateLoginCache(blockId: Int): Unit = {
    info("Started hydrating LoginCache for block #%d".format(blockId))
    
    val sql = """
    SELECT u.id, e.address, p.first_name, p.middle_initial, p.last_name, u.encrypted_password, u.salt, u.disabled
    FROM users u, profiles p, email_addresses e
    WHERE u.block_id = ?
      AND e.user_id = u.id
      AND e.user_id = p.user_id
      AND e.primary_email = 1
    """
    
    var count = 0
    
    // Every record built here gets the same type label, the simple name of NormalUser, since the
    // query never reads a user type.
    val userType = classOf[NormalUser].getSimpleName
    
    Querulous.select(sql, blockId)( row => {
      // The counter lives outside the callback, so it keeps a running total across all rows.
      count += 1
      
      val userId = row.getString("id")
      val firstName = row.getString("first_name")
      val middleInitial = row.getString("middle_initial")
      val lastName = row.getString("last_name")
      val fullName = Profile.fullName(firstName, middleInitial, lastName)
      val encryptedPassword = row.getString("encrypted_password")
      val passwordSalt = row.getString("salt")
      val email = row.getString("address")
      val disabled = row.getBoolean("disabled")

      val loginCache = new LoginCache(userId, fullName, email,
          userType, encryptedPassword, passwordSalt, disabled)
      // The record's email is the key, so later lookups must use the same address text as stored
      // in email_addresses.
      CachedLogins.store(loginCache.email, loginCache, CoreConfig.cachedLoginTimeout)
    })
    
    info("Finished hydrating LoginCache for block #%d [%d records hydrated]".format(blockId, count))
  }

}
