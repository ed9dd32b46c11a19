/*
 * Models a stored login session and builds one by re-reading the given user inside a read-only
 * transaction.
 */
package com.meltatia.auth

import com.meltatia.store.Storable
import com.meltatia.util.IdFactory
import com.meltatia.util.TimeSource
import org.joda.time.DateTime
import com.meltatia.model.user.NormalUser
import com.meltatia.model.hibernate.Hibernate

case class Session(userId: String, name: String, email: String, userType: String, remoteAddress: String="unknown", roles: List[String]=Nil, refreshed_at: Long = TimeSource.currentTimeMillis, login_at: Long = TimeSource.currentTimeMillis, trackingId : String = IdFactory.generateId) extends Payload with Storable {
  /**
   * Both timestamps are held as epoch milliseconds and wrapped in a new DateTime on each call.
   */
  def refreshedAt = new DateTime(refreshed_at)
  def loginAt = new DateTime(login_at)
}

object Session {
  def from(user: NormalUser) : Session = Hibernate.txReadOnly {
    // Looks the user up again by id; if nothing is found, .get throws.
    val actual = NormalUser.find(user.id).get
    // One clock reading feeds both timestamps, so login and refresh times start out equal.
    val now = TimeSource.currentTimeMillis
    val remoteAddress = "unknown"
    // roles are not loaded here
    Session(actual.id, actual.profile.fullName, actual.primaryEmailAddress.address, actual.entityType.getSimpleName, remoteAddress,
      Nil, now, now, IdFactory.generateId)
  }
}
