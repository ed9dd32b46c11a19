/*
 * Maps one user's preference for one offer to the ipo_opt_ins table, whose unique constraint on
 * user_id and offer_id allows at most one row per pair. The companion object holds the opt codes
 * and a lookup by both ids.
 */
package com.meltatia.model.ipo

import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.offer.Offer
import com.meltatia.model.user.NormalUser
import scala.beans.BeanProperty

/**
 * Represents the preference of a user for an offer.  Whether or not
 * the user wants to opt-in (1) or opt-out (0).
 */
@Entity
@Table(name = "ipo_opt_ins", uniqueConstraints = Array(new UniqueConstraint(columnNames = Array("user_id", "offer_id"))))
class IpoOptIn extends LObjectExtended {
  /**
   * Stays None until a choice is recorded.
   */
  @Column(name = "opt")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var opt: Option[Long] = None
  
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  var offer: Offer = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: NormalUser = _

  /**
   * Stores the Int constant 0 widened to Long as Some(0L), then persists the entity.
   */
  def optOut() {
    opt = Some(IpoOptIn.OPT_OUT)
    save
  }
}

object IpoOptIn extends Crud[IpoOptIn] with ActionProxyFactory {
  val OPT_OUT: Int = 0
  val OPT_IN: Int = 1
  
  /**
   * Matches both ids through the user and offer associations.
   */
  def find(userId: String, offerId: String) = {
    findByProperty("user.id" -> userId, "offer.id" -> offerId)
  }
}
