/*
 * Stores user_events rows that pair a user id with an offer id and a source string. The companion
 * builds and saves them in one call.
 */
package com.meltatia.model.user

import scala.beans.BeanProperty

import javax.persistence._

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@javax.persistence.Entity
@Table(name="user_events")
class UserEvent extends LObjectExtended {

    /**
     * This is a plain string column rather than an entity relation like Profile.user.
     */
    @Column(name="user_id")
    @BeanProperty var userId : String = _

	@Column(name="offer_id")
    @BeanProperty var offerId : String = _
    
    @Column(name="source")
    @BeanProperty var source : String = _

}

object UserEvent extends Crud[UserEvent] {
  /**
   * The ref argument is stored as source, and save() is called before the event is returned.
   */
  def createUserEvent(userId:String, offerId:String, ref:String) = {
    val event = new UserEvent
    event.userId = userId
    event.offerId = offerId
    event.source = ref
    event.save()
    event
  }
}
