/*
 * Saves an audit SensitiveActivity for the current session's user, owned by a NormalUser or
 * AdminUser chosen by the session's userType, with the session's trackingId as its reason.
 */
package com.meltatia.model.audit.behavior

import com.meltatia.web.SessionAware
import com.meltatia.model.audit.SensitiveActivity
import com.meltatia.model.user.NormalUser
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.LObject

trait SensitiveActivityFactory extends SessionAware {
  def save( action: String,
            details: String = null): SensitiveActivity = {
    val session = currentSession.get
    val owner: LObject = session.userType match {
      case "NormalUser" =>
        // Only the id is copied from the session; no other user field is filled.
        val user = new NormalUser
        user.setId(session.userId)
        user

      case "AdminUser" =>
        val user = new AdminUser
        user.setId(session.userId)
        user
      // Any other userType throws before an activity is created or saved.
      case unknownUserType =>
        throw new RuntimeException("unknown userType, %s".format(session.userType))
    }
    val activity = new SensitiveActivity
    activity.action = action
    activity.reason = session.trackingId
    activity.details = details
    activity.owner    = owner
    activity.save()
    activity
  }
}
