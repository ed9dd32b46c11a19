/*
 * Persists one user's dismissal of a shared alert as a row in alert_dismissals that lazily links
 * user_id and alert_id. The private constructor keeps construction to this class and its
 * companion, whose apply sets both links.
 */
package com.meltatia.model.notices

import javax.persistence._
import com.meltatia.model.user.User
import com.meltatia.model.LObject
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "alert_dismissals")
class AlertDismissal private () extends LObject {

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: User = null

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "alert_id")
  var alert: SharedAlert = null
}

object AlertDismissal extends Crud[AlertDismissal] {

  /**
   * The returned dismissal is not saved here.
   */
  def apply(user: User, notice: SharedAlert): AlertDismissal = {
    val dismissal = new AlertDismissal
    dismissal.user = user
    dismissal.alert = notice
    dismissal
  }
}
