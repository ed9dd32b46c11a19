/*
 * Runs the three sign-up paths, which are allocated IPO sign-up, CSOP sign-up on a direct offer
 * and enrollment of an existing user in an IPO. It checks the rows each leaves by counting them
 * per user.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.action._
import com.meltatia.queue.message.SendMail

class SignupTest {
  /**
   * Maps each per-user table to its row count; accounts are keyed by owner_id, not user_id, so
   * they are added separately.
   */
  private def userRows(userId: String) = (List("email_addresses", "profiles", "private_infos", "employers")
    .map(t => t -> count("select count(*) from " + t + " where user_id = ?", userId)) :+
    "accounts" -> count("select count(*) from accounts where owner_id = ?", userId)).toMap

  @Test def allocatedSignupWritesTheUserAndItsRows() {
    val org = organization()
    val offer = ipoOffer(org)
    val email = "s" + uid + "@example.com"
    // Messages are held so the mail to the new address can be checked.
    val (results, q) = captured { tx { new AllocatedSignupAction(offer.id, allocatedReserve(), registration(email)).execute() } }
    assertTrue(q.findAllMessagesOfType[SendMail].exists(_.email == email))
    assertTrue(results.confirmation.isDefined)
    val rows = userRows(results.userId)
    assertTrue(rows.toString, rows.values.forall(_ > 0))
    assertEquals(1, count("select count(*) from suitabilities where user_id = ?", results.userId))
    // Exactly one participant is expected across the plans of the new organization.
    assertEquals(1, count("select count(*) from plans p join plan_participants x on x.plan_id = p.id where p.organization_id = ?", org.id))
    assertEquals(1, count("select count(*) from tokens t join email_addresses e on e.id = t.tokenable_id where e.user_id = ?", results.userId))
    assertEquals(1, count("select count(*) from email_addresses where user_id = ? and address = ? and primary_email = 1", results.userId, email))
  }

  @Test def csopSignupBuysOnTheDirectOffer() {
    val (user, org, offer) = csopUser()
    val rows = userRows(user.id)
    assertTrue(rows.toString, rows.values.forall(_ > 0))
    assertEquals(1, count("select count(*) from invoices where user_id = ? and type = 'BuyOrder'", user.id))
  }

  @Test def enrollOfAnExistingUserInAnIpo() {
    val (user, org, _) = csopUser()
    val ipo = ipoOffer(org)
    // Enrollment reuses the existing user, so the results carry that user's id.
    val results = tx { new EnrollAction(ipo.id, NormalUser.find(user.id).get, allocatedReserve("300.00"), "127.0.0.1").execute() }
    assertEquals(user.id, results.userId)
    assertTrue(results.confirmation.isDefined)
    assertEquals(1, count("select count(*) from invoices where user_id = ? and type = 'IpoReservationOrder'", user.id))
  }
}
