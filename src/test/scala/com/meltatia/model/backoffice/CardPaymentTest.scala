/*
 * Exercises card payments for AIP buy orders. cardOrder builds a user whose card zip selects the
 * test gateway's answer, along with a pending buy order and its card debit. run then processes
 * cards synchronously at a fixed weekday morning. Results are read from fund_requests, invoices
 * and aip_schedules and from the purchase log. One test presses the stop button, and it is
 * released after every test so later charges can proceed.
 */
package com.meltatia.model.backoffice

import org.junit.{After, Test}
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.aip.AipSchedule
import com.meltatia.model.enums.{AipScheduleState, InvoiceState}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.{BuyOrder, Invoice}
import com.meltatia.model.paymentcards.{CreditCardFundRequest, PaymentCardPurchaseLog}
import com.meltatia.model.paymentcards.behavior.PaymentCardStopButton
import com.meltatia.model.services.Services
import com.meltatia.model.user.NormalUser
import com.meltatia.queue.camel.{Camel, CreditCardSettlementServiceMessage}
import com.meltatia.util.{Money, TimeSource}

/** Card charges of AIP buy orders through seda:charge_payment_card and the test gateway (its zip picks the answer). */
class CardPaymentTest {
  // Evaluated as each test instance is built, for its side effect on the shared test services.
  TestServices.mongo
  val morning = TimeSource.newDateTime(2031, 3, 11, 10, 0) // a Tuesday, well before the card cutoff

  @After def startPayments() { PaymentCardStopButton.start }

  /** A pending AIP buy order paid by card, returning (order, fund request, schedule). */
  def cardOrder(zip: String) = {
    // A non-null zip makes newUser register a credit card, which gives the order a card payment
    // account.
    val user = newUser(cardZip = zip)
    Hibernate.txReadWrite {
      val aip = new AipSchedule; aip.user = user; aip.amount = Money("30.00"); aip.state = AipScheduleState.ACTIVE; aip.save
      // The order is created directly in pending state and linked to the schedule. The triple
      // returned is (order id, card fund request id, schedule id).
      val order = new BuyOrder; order.owner = user; order.aipSchedule = aip; order.state = InvoiceState.pending
      order.paymentAccount = NormalUser.object2finders(user).creditCardAccount; order.save
      (order.id, Invoice.order2fund(order).createPaymentCardDebit(Money("30.00")).id, aip.id)
    }
  }
  def fundRequestColumn(id: String, column: String) = str("select " + column + " from fund_requests where id = ?", id)
  /**
   * async = false makes every charge finish before the assertions. The returned count is what the
   * tests compare with 1 and 0.
   */
  def run() = TimeSource.withFakeNow(morning)(Services.processCreditCards(async = false))

  @Test def anApprovedChargeIsLoggedFundedAndSettled() {
    // 94103 is the zip the gateway approves in these tests.
    val (_, frId, aipId) = cardOrder("94103")
    assertTrue(run() >= 1)
    assertTrue(PaymentCardPurchaseLog.hasSuccessfulPurchase(frId))
    val fundedAt = Hibernate.txReadOnly(CreditCardFundRequest.find(frId).get.fundedAt)
    assertEquals(TimeSource.newDateTime(2031, 3, 13).getMillis, fundedAt.getMillis) // two processing days on, at midnight
    assertNotNull(str("select last_executed_at from aip_schedules where id = ?", aipId))
    // After a successful charge the request waits in ready until settlement.
    assertEquals("ready", fundRequestColumn(frId, "state"))
    // Settlement runs two days on, when the request's funded date has arrived, through a Camel
    // request.
    TimeSource.withFakeNow(morning.plusDays(2))(Camel.request[Any](CreditCardSettlementServiceMessage(TimeSource.newDateTime)))
    assertEquals("funded", fundRequestColumn(frId, "state"))
    // The funded time must equal the latest effective time among the transactions the request
    // created.
    assertEquals(fundRequestColumn(frId, "funded_at"), str("select max(effective_time) from transactions where creator_id = ?", frId))
  }

  @Test def aDeclinedChargeSuspendsAndTheLastAttemptRejectsAndCancelsTheAip() {
    val (orderId, frId, aipId) = cardOrder("94203")
    // 94203 is declined: the run logs one failed attempt and suspends the request.
    run()
    assertEquals("suspended", fundRequestColumn(frId, "state"))
    assertEquals(1, PaymentCardPurchaseLog.countByFundRequest(frId))
    assertFalse(PaymentCardPurchaseLog.hasSuccessfulPurchase(frId))
    // Two more failed logs make three in all. Resetting the state to ready lets the next run pick
    // the request up again as its final attempt.
    List(1, 2).foreach(_ => PaymentCardPurchaseLog.saveLog(Money("30.00"), false, "u", frId))
    Hibernate.txReadWrite(com.meltatia.model.querulous.Querulous.execute("update fund_requests set state = 'ready' where id = ?", frId))
    run()
    // A final decline rejects the request and its order and cancels the whole AIP schedule.
    assertEquals("rejected", fundRequestColumn(frId, "state"))
    assertEquals("rejected", str("select state from invoices where id = ?", orderId))
    assertEquals("CANCELLED", str("select state from aip_schedules where id = ?", aipId))
  }

  @Test def theStopButtonHaltsTheBatch() {
    val (_, frId, _) = cardOrder("94103")
    // While stopped, the run charges nothing: no log rows are written and funded_at stays NULL.
    PaymentCardStopButton.stop
    assertEquals(0, run())
    assertEquals(0, PaymentCardPurchaseLog.countByFundRequest(frId))
    assertNull(fundRequestColumn(frId, "funded_at"))
  }
}
