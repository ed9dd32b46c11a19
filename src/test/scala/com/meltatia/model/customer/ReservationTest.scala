/*
 * Places IPO reservations with AllocatedSignupAction, then withdraws or reconfirms them through
 * IpoReservationManagement, reading the reservation invoice state, the IpoOptIn value and the
 * user's cached alerts after each step. A pricing window decides the outcome. Without an
 * IpoPricingDate a withdrawal marks the invoice withdrawn at once and reconfirming is refused.
 * Inside a window the user opts in or out while the invoice keeps its state.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.cache.alert.UserAlertCache
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.ipo.{IpoOptIn, IpoPricingDate}
import com.meltatia.model.offer.{IpoOffer, Offer}
import com.meltatia.model.organization.Organization
import com.meltatia.model.user.action.AllocatedSignupAction
import com.meltatia.model.user.behavior._
import com.meltatia.util.TimeSource

/** IPO reservation through sign-up, then its withdrawal and reconfirmation. */
class ReservationTest {
  def reserve(offer: IpoOffer, amount: String = "300.00") =
    tx { new AllocatedSignupAction(offer.id, allocatedReserve(amount), registration()).execute() }.userId
  def reservationState(userId: String) =
    // State of the user's IpoReservationOrder invoice, or None when there is no such invoice.
    tx { com.meltatia.model.querulous.Querulous.selectOne("select state from invoices where user_id = ? and type = 'IpoReservationOrder'", userId)(_.getString(1)) }
  /**
   * None when no opt-in row exists or its opt is unset.
   */
  def opt(userId: String, offerId: String) = tx { IpoOptIn.find(userId, offerId).flatMap(_.opt) }
  /**
   * Alert type names from the cache, or an empty list when the user has no cache entry.
   */
  def alerts(userId: String) = UserAlertCache.find(userId).map(_.alerts.map(_.alertType)).getOrElse(Nil)

  @Test def reservationBeforeThePricingWindowIsWithdrawnAtOnce() {
    val offer = ipoOffer(organization())
    val userId = reserve(offer)
    assertEquals(Some("unverified"), reservationState(userId))
    // Reserving also records a cash deposit order with its fund request.
    assertEquals(1, count("select count(*) from fund_requests f join invoices i on i.id = f.invoice_id where i.user_id = ? and i.type = 'CashDepositOrder'", userId))
    IpoReservationManagement.withdrawIpoReservation(userId, offer.id)
    assertEquals(Some(IpoOptIn.OPT_OUT.toLong), opt(userId, offer.id))
    assertEquals(Some("withdrawn"), reservationState(userId))
    assertTrue(alerts(userId).toString, alerts(userId).exists(_.contains("ActiveWithdrawAlert")))
    // A second withdrawal is refused, and with no pricing window reconfirming is refused as well.
    try { IpoReservationManagement.withdrawIpoReservation(userId, offer.id); fail() }
    catch { case e: IpoAlreadyWithdrawnException => }
    try { IpoReservationManagement.reconfirmIpoReservation(userId, offer.id); fail() }
    catch { case e: IpoWindowClosedException => }
  }

  @Test def reconfirmInTheWindowOnceThenWithdraw() {
    val org = organization()
    val offer = ipoOffer(org)
    // A window that opened an hour ago and closes tomorrow puts the current time inside it.
    tx {
      val p = new IpoPricingDate
      p.offer = Offer.find(offer.id).get; p.organization = Organization.find(org.id).get; p.offerType = "IpoOffer"
      p.pricingDate = TimeSource.newDateTime.plusDays(1)
      p.pricingStart = TimeSource.newDateTime.minusHours(1); p.pricingEnd = TimeSource.newDateTime.plusDays(1)
      p.save()
    }
    val userId = reserve(offer, "500.00")
    IpoReservationManagement.reconfirmIpoReservation(userId, offer.id)
    assertEquals(Some(IpoOptIn.OPT_IN.toLong), opt(userId, offer.id))
    assertTrue(alerts(userId).exists(_.contains("ActiveReconfirmAlert")))
    // Reconfirming a second time is refused.
    try { IpoReservationManagement.reconfirmIpoReservation(userId, offer.id); fail() }
    catch { case e: IpoAlreadyReconfirmedException => }
    IpoReservationManagement.withdrawIpoReservation(userId, offer.id)
    assertEquals(Some(IpoOptIn.OPT_OUT.toLong), opt(userId, offer.id))
    // inside the window the reservation stays until the allocation handles the opt-out
    assertEquals(Some("unverified"), reservationState(userId))
  }
}
