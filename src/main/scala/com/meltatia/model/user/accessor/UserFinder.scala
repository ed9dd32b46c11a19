/*
 * Offers two ways to look up a user by email. findByEmail goes through EmailAddress entities and
 * loads a full NormalUser. fetchLoginCache runs one SQL join and builds the same LoginCache record
 * that UserCache builds during hydration, without loading those entities.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.user.EmailAddress
import com.meltatia.model.user.NormalUser
import com.meltatia.util.StringHelpers
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.Profile
import com.meltatia.cache.LoginCache

trait UserFinder extends StringHelpers {
  
  def findByEmail(email: String): Option[NormalUser] = 
    EmailAddress.findByProperty("address" -> email, "primaryEmail" -> true) match {
      // Only a primary address whose owner is a NormalUser yields a result; a missing address, a
      // non-primary one or another user type all give None.
      case Some(address: EmailAddress) if address.user.isA[NormalUser] => NormalUser.find(address.user.id)
      case _ => None
    }

  /**
   * Reads the login data with plain SQL instead of loading Hibernate entities.
   */
  def fetchLoginCache(email: String): Option[LoginCache] = {
    val sql = """
    SELECT u.id, p.first_name, p.middle_initial, p.last_name, u.encrypted_password, u.salt, u.disabled
    FROM users u, profiles p, email_addresses e
    WHERE e.address = ?
      AND e.primary_email = 1
      AND e.user_id = u.id
      AND e.user_id = p.user_id
    """

    val userType = classOf[NormalUser].getSimpleName
    // The normalized form is used both as the query parameter and as the email stored in the
    // returned record, not the caller's raw input.
    val normalizedEmail = normalizeString(email)
    
    val loginCaches = Querulous.select(sql, normalizedEmail) ( row => {
      val userId = row.getString("id")
      val firstName = row.getString("first_name")
      val middleInitial = row.getString("middle_initial")
      val lastName = row.getString("last_name")
      val fullName = Profile.fullName(firstName, middleInitial, lastName)
      val encryptedPassword = row.getString("encrypted_password")
      val passwordSalt = row.getString("salt")
      val disabled = row.getBoolean("disabled")

      new LoginCache(userId, fullName, normalizedEmail, userType, encryptedPassword, passwordSalt, disabled)
    })

    // No matching row gives None; if the join returns several rows, only the first is kept.
    loginCaches.headOption
  }
}
