package com.meltatia.model.ipo

import com.meltatia.model.customer.CustomerFixture
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.offer.{AllocatedOffer, IpoOffer}
import com.meltatia.baldur.events.BaldurController

/** Organizations and IPO offers of the back-office tests, on the rows of bootstrap.sql. */
object IpoFixture {
  def tx[T](f: => T): T = Hibernate.txReadWrite(f)
  def count(sql: String, params: Any*) = CustomerFixture.count(sql, params: _*)

  /** A fresh organization and an IPO offer of it in state start, open for signup and purchase. */
  def ipoOffer(shares: Long = 1000L): IpoOffer =
    CustomerFixture.ipoOffer(CustomerFixture.organization(), shares, median = "250.00", maximum = "1000.00")

  def offer(id: String): AllocatedOffer = Hibernate.txReadOnly { val o = AllocatedOffer.find(id).get; o.organization.name; o }

  /** Runs f on the offer loaded in a read-write transaction. */
  def onOffer[T](id: String)(f: AllocatedOffer => T): T = tx { f(AllocatedOffer.find(id).get) }

  def dropBaldurEvent(offerId: String) = BaldurController.removeEvent(offerId)
}

object IpoUsers {
  import com.meltatia.model.customer.CustomerFixture
  import com.meltatia.model.user.action.AllocatedSignupAction
  import com.meltatia.model.invoice.IpoReservationOrder
  import com.meltatia.model.enums.InvoiceState
  import com.meltatia.model.user.NormalUser
  import IpoFixture.tx

  /** Signs a new user up for the offer through AllocatedSignupAction; returns the user's id. */
  def reserve(offerId: String, amount: String): String =
    tx { new AllocatedSignupAction(offerId, CustomerFixture.allocatedReserve(amount), CustomerFixture.registration()).execute() }.userId

  /** Moves the user's reservation on the offer to funded, as verification and funding do. */
  def fund(offerId: String, userId: String): Unit = tx {
    NormalUser.find(userId).get.markAsVerified()
    IpoReservationOrder.findAllByProperty("offerId" -> offerId).filter(_.owner.objectId == userId).foreach { r =>
      r.advanceStateTo(InvoiceState.funded)
    }
  }
}
