/*
 * Provides shared fixtures and raw-SQL helpers for the back-office tests. newUser and withdrawal
 * create rows in their own write transactions, and one and str read a single row back in a
 * read-only transaction. deposit, batchAndSend and effectiveAt walk an ACH deposit through
 * batching and submission. Every helper commits before it returns, so tests see results across
 * separate transactions.
 */
package com.meltatia.model.backoffice

import com.meltatia.model.customer.CustomerFixture
import com.meltatia.model.ach.{AchSubmission, FundRequest}
import com.meltatia.model.job.{AchDepositBatch, AchWithdrawalBatch}
import org.joda.time.DateTime
import com.meltatia.model.system_user.behavior.AdminUserFinders
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.{EmailAddress, NormalUser, Profile}
import com.meltatia.model.user.action.RegistrationDto
import com.meltatia.util.{IdFactory, Money, TimeSource}
import com.meltatia.model.enums.{InvoiceState, PlanState}
import com.meltatia.model.plan.{Participant, Plan}
import com.meltatia.model.invoice.{CashWithdrawalOrder, Invoice}

/** Rows the back-office tests start from, made through the project's own entry points. */
object BackOffice {
  // Evaluated when this object initializes, so the customer fixture's setup runs before the first
  // helper call.
  CustomerFixture.started

  /**
   * Twelve characters of a fresh id with the dashes removed, used to keep names, account numbers
   * and emails distinct across runs.
   */
  def unique = IdFactory.generateId.replaceAll("-", "").take(12)

  /**
   * Applies f to the first row inside a read-only transaction. get throws NoSuchElementException
   * when no row matches, so a missing row fails the calling test.
   */
  def one[T](sql: String, args: Any*)(f: java.sql.ResultSet => T): T =
    Hibernate.txReadOnly(Querulous.selectOne(sql, args: _*)(f).get)

  /**
   * Reads column 1 as a string; a SQL NULL comes back as null, which some tests assert on.
   */
  def str(sql: String, args: Any*): String = one(sql, args: _*)(_.getString(1))

  /** A user with the initial accounts of a checking sign-up. */
  def newUser(routing: String = "091000019", cardZip: String = null): NormalUser = Hibernate.txReadWrite {
    val dto = new RegistrationDto
    dto.password = "Secret-" + unique
    // A non-null cardZip switches the sign-up to a credit card and becomes the card's billing zip;
    // the card fields are filled either way.
    dto.account = if (cardZip == null) "checking" else "credit_card"
    dto.ccAccountNumber = "4111111111111111"; dto.expirationMonth = "12"; dto.expirationYear = "2040"
    dto.ccNameOnAccountFirst = "Cy"; dto.ccNameOnAccountLast = "Card"; dto.ccZip = cardZip
    dto.routingNumber = routing
    // The account number and last name take parts of fresh unique values, so repeated users do not
    // collide.
    dto.achAccountNumber = "12345" + unique.take(6)
    dto.achNameOnAccountFirst = "Ann"
    dto.achNameOnAccountLast = "Lee" + unique.take(4)
    dto.address1 = "1 Main St"; dto.city = "Springfield"; dto.state = "IL"; dto.zip = "62701"
    val user = NormalUser.createUser(dto)
    NormalUser.object2account(user).createInitialAccounts(dto)
    user.verified = true
    // Gives the user one profile, a participant in a newly saved active plan, and one primary
    // localhost address, each saved separately.
    val profile = new Profile; profile.user = user; profile.firstName = "Ann"; profile.lastName = dto.achNameOnAccountLast; profile.save
    val plan = new Plan; plan.state = PlanState.active; plan.save
    val participant = new Participant; participant.user = user; participant.plan = plan; participant.save
    val email = new EmailAddress; email.user = user; email.address = "u" + unique + "@localhost"; email.primaryEmail = true; email.save
    // Saved last, so the verified flag set above is persisted with the user.
    user.save
    user
  }

  /** A pending withdrawal order and its ACH credit, as withdrawFunds builds them (without the cash debit). */
  def withdrawal(user: NormalUser, amount: String): (String, String) = Hibernate.txReadWrite {
    // Built by hand rather than through withdrawFunds, so the user's cash is never debited. The
    // order pays out to the user's bank account.
    val order = new CashWithdrawalOrder
    order.owner = user
    order.totalDollarAmount = Some(Money(amount))
    order.paymentAccount = NormalUser.object2finders(user).bankAccount
    order.customerPlacedAt = TimeSource.newDateTime
    // The pair returned is (order id, ACH credit fund request id).
    Invoice.invoice2stateManagement(order).advanceStateTo(InvoiceState.pending)
    (order.id, Invoice.order2fund(order).createAchCredit(Money(amount)).id)
  }

  def admin = Hibernate.txReadOnly(AdminUserFinders.findAutomationAdminUser)

  /**
   * Deposits through the customer entry point and returns (user, order id, ACH fund request id).
   */
  def deposit(amount: String) = {
    val user = newUser()
    val result = Hibernate.txReadWrite(NormalUser.object2cash(user).depositFunds(Money(amount), "127.0.0.1"))
    (user, result.orderId, result.achFundRequestId)
  }
  def deadline(frId: String) = Hibernate.txReadOnly(FundRequest.find(frId).get.fundingBatchDeadline)
  def batchOf(frId: String) = str("select simple_funding_batch_id from fund_requests where id = ?", frId)
  /**
   * Reads the state column of whichever table is named, keyed by id.
   */
  def stateOf(table: String, id: String) = str("select state from " + table + " where id = ?", id)

  /** Batches the request at its deadline, then builds and sends the submission just after it. */
  def batchAndSend(frId: String, withdrawal: Boolean = false) = {
    // The request's own deadline is the single cutoff fed to batching and to both submission
    // calls.
    val cutoff = deadline(frId)
    // Withdrawal requests go through the withdrawal batch service; all others go through the
    // deposit one.
    Hibernate.txReadWrite((if (withdrawal) AchWithdrawalBatch.service else AchDepositBatch.service).batchAchFundRequests(cutoff, 1))
    // Building and sending run with the clock one minute past the cutoff, after batching has given
    // the request its batch. Run before batching, the submission would have nothing to pick up.
    TimeSource.withFakeNow(cutoff.plusMinutes(1)) {
      Hibernate.txReadWrite(AchSubmission.service.createAchSubmission(cutoff))
      Hibernate.txReadWrite(AchSubmission.service.encryptAndSendNachaFile(cutoff))
    }
    // Returns the batch id the request was placed in, which effectiveAt takes.
    batchOf(frId)
  }
  /**
   * Converts the SQL timestamp to a Joda DateTime through its epoch millis.
   */
  def effectiveAt(batchId: String) = one("select effective_at from simple_funding_batches where id = ?", batchId)(r => new DateTime(r.getTimestamp(1).getTime))

}
