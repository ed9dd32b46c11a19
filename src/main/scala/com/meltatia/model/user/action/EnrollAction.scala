/*
 * Enrolls a user in an offer by dispatching on the offer's concrete type, then returns the user id
 * with the optional confirmation.
 */
package com.meltatia.model.user.action

import com.meltatia.action.Action
import com.meltatia.model.offer.{Offer, AllocatedOffer, CsopOffer}
import com.meltatia.model.user.NormalUser
import com.meltatia.util.Money

class EnrollAction(val offerId: String, val user: NormalUser, val reserve: BuyDto, val ipAddr: String) extends Action[SignupEnrollActionResults] {
  
  /**
   * No data binding for this action.
   */
  def dataBinder = null
  
  /**
   * Execute the action
   */
  protected def onExecute: SignupEnrollActionResults = {
    // The id must match an offer, because Option.get throws NoSuchElementException otherwise.
    val offer = Offer.find(offerId).get
    val confirmation: Option[String] = offer match {
      // Allocated offers get only the reserve amount as Money plus the IP address, while CSOP
      // offers get the whole reserve.
      case o: AllocatedOffer => user.enrollUserInAllocatedOffer(o, Money(reserve.amount), ipAddr)
      case o: CsopOffer => user.enrollUserInCsopOffer(o, reserve)
      case _ => throw new RuntimeException("Unhandled Offer type: %s".format(offer.getClass.getName))
    }
    new SignupEnrollActionResults(user.id, confirmation)
  }
}
