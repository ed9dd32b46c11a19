/*
 * Finds the users whose reservation orders on an offer match given states, for bulk mails that
 * also mix in this trait.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.model.offer.Offer
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.user.NormalUser
import com.meltatia.model.invoice.IpoReservationOrder

trait OfferBulkMailHelper { self: BulkMail =>

  def offerId:String
  lazy val offer = { Offer.find(offerId).get }

  protected def fetchUsersForOffer(offerId: String, validOrderStates:Seq[InvoiceState], invalidOrderStates:Seq[InvoiceState]): List[NormalUser] = {
    // offerId is bound as a parameter, but each state's string form is written into the query
    // text.
    val query = "FROM IpoReservationOrder order WHERE order.offerId = :offerId " + inClause(validOrderStates, true) + inClause(invalidOrderStates, false)
    val orders = IpoReservationOrder.findByHQL(query, "offerId" -> offerId)
    // Returns Nil when no orders match, so the user query never gets an empty IN list.
    if (orders.isEmpty) Nil
    else NormalUser.findByHQL("FROM NormalUser user WHERE user.id IN " + userIdClause(orders))
  }

  private def userIdClause(orders:List[IpoReservationOrder]): String =
    "(" + orders.map(order => "'%s'" format(order.owner.objectId)).mkString(",") + ")"

  private def inClause(states:Seq[InvoiceState], in:Boolean): String = {
    // An empty list adds no clause. For two states A and B with in false, the clause is "AND
    // order.state NOT IN ('A','B')".
    if (states.isEmpty) ""
    else "AND order.state " + (if (in) "IN " else "NOT IN ") + "('" + states.mkString("','") + "')"
  }
}
