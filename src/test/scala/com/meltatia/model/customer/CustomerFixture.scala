/*
 * Builds the data the customer tests work on: started services, admin users, organizations with
 * IPO and direct offers, filled-in sign-up forms, back-dated holdings and fully signed-up users.
 * Every write goes through tx, so each helper commits in its own read-write Hibernate transaction,
 * and later helpers reload rows by id rather than reuse the instances they got. organization must
 * run before ipoOffer or directOffer. csopUser chains organization, directOffer and a
 * CsopSignupAction into one user with a buy on record. Names, emails and salts take a fresh uid so
 * repeated runs do not collide on unique columns.
 */
package com.meltatia.model.customer

import java.util.UUID
import com.meltatia.TestServices
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.organization.Organization
import com.meltatia.model.organization.action.CreateOrganizationAction
import com.meltatia.model.offer.{IpoOffer, DirectOffer}
import com.meltatia.model.user.NormalUser
import com.meltatia.model.system_user.AdminUser
import com.meltatia.auth.UserRolesEnum
import com.meltatia.cas.AuthlogicAuthenticator
import com.meltatia.model.user.action._
import com.meltatia.util.{Money, Shares, TimeSource}
import com.meltatia.model.unsorted.Transaction
import com.meltatia.queue.{MessageQueue, CapturingMessageQueue}

/** Shared set-up of the customer-job tests: bootstrap rows, an organization, offers, signed-up users. */
object CustomerFixture {
  def tx[T](f: => T): T = Hibernate.txReadWrite(f)
  /**
   * Twelve hex characters of a random UUID with its hyphens dropped; each call gives a new value.
   */
  def uid = UUID.randomUUID.toString.replace("-", "").take(12)
  /**
   * Runs the count in a transaction of its own, so it sees what earlier helpers committed.
   */
  def count(sql: String, params: Any*): Int = tx { Querulous.count(sql, params: _*) }

  /** The services the jobs run on; Hibernate.init loads the reference rows of bootstrap.sql. */
  lazy val started: Unit = {
    // Evaluated only once per JVM because started is a lazy val; helpers that write rows read
    // started first.
    TestServices.mongo
    TestServices.hibernate
  }

  /** An active admin user holding the roles, with the password "s3cret-pass". */
  def adminUser(roles: UserRolesEnum.Value*): AdminUser = {
    started
    tx {
      val a = new AdminUser
      a.emailAddress = "admin" + uid + "@example.com"; a.fullName = "Ada Admin"; a.passwordSalt = uid; a.active = true
      // The digest uses the salt assigned just above, so the salt must be set before this line.
      a.cryptedPassword = new AuthlogicAuthenticator().digestPassword("s3cret-pass", a.passwordSalt)
      // One bit per role at its enumeration id, then summed: roles with ids 0 and 3 give 1 + 8 =
      // 9.
      a.rolesMask = Some(roles.map(1L << _.id).sum)
      a.save(); a
    }
  }

  def organization(): Organization = {
    started
    val action = new CreateOrganizationAction
    val name = "Org" + uid
    action.organization.name = name
    // The ticker is the name's first six characters upper-cased, so "Orgab12cd..." gives "ORGAB1".
    action.organization.ticker = name.take(6).toUpperCase
    action.organization.legalName = name
    action.organization.planName = name + " plan"
    action.organization.purchaseEnabled = true
    // This monthly purchase limit is the one RulesTest pushes past.
    action.organization.monthlyPurchaseLimit = Some(5000L)
    action.organization.maxRecurringAmount = Some(1000L)
    tx { action.execute() }
  }

  def ipoOffer(org: Organization, shares: Long = 1000000L, median: String = "300.00", maximum: String = "500.00"): IpoOffer = tx {
    val o = new IpoOffer
    // The window opened a day ago and runs ten more days, and sign-up opens and closes with it, so
    // reservations can be placed at once.
    o.startAt = TimeSource.newDateTime.minusDays(1)
    o.endAt = TimeSource.newDateTime.plusDays(10)
    o.signupOpensAt = o.startAt
    o.signupClosesAt = o.endAt
    o.minimumAccountBalance = Money("100.00")
    o.minimumDollarAmount = Some(Money("100.00")); o.medianDollarAmount = Some(Money(median)); o.maximumDollarAmount = Some(Money(maximum))
    o.sharesAvailable = shares
    // The organization is reloaded by id inside this transaction before the offer is attached to
    // it.
    Organization.find(org.id).get.createOffer(o)
  }

  def directOffer(org: Organization): DirectOffer = tx {
    val o = new DirectOffer
    o.minimumDollarAmount = Some(Money("25.00")); o.medianDollarAmount = Some(Money("50.00")); o.maximumDollarAmount = Some(Money("100.00"))
    o.startAt = TimeSource.newDateTime.minusDays(1)
    o.endAt = TimeSource.newDateTime.plusDays(10)
    Organization.find(org.id).get.createOffer(o)
  }

  /**
   * The default email is evaluated on each call, so every form gets a new address while the
   * password stays fixed; tests recover a user's password from a fresh registration().
   */
  def registration(email: String = "c" + uid + "@example.com"): RegistrationDto = {
    val r = new RegistrationDto
    r.firstName = "Pat"; r.lastName = "Tester"; r.phoneNumber = "5555550100"
    r.address1 = "1 Main St"; r.city = "Springfield"; r.state = "CA"; r.zip = "94000"
    r.employerName = "Acme"; r.employerAddress = "2 Main St"; r.employerCity = "Springfield"
    r.employerState = "CA"; r.employerZip = "94000"; r.occupation = "tester"
    r.dobYear = "1980"; r.dobMonth = "05"; r.dobDay = "17"; r.ssn = "123456789"
    r.emailAddress = email; r.emailAddressRepeat = email
    r.password = "Corr3ct-Horse-Battery"; r.passwordRepeat = r.password; r.termsAndConditions = "yes"
    r.account = "checking"; r.routingNumber = "011000015"; r.achAccountNumber = "123456789"
    r.achNameOnAccountFirst = "Pat"; r.achNameOnAccountLast = "Tester"; r.accountDescription = "checking"
    r
  }

  def allocatedReserve(amount: String = "500.00"): AllocatedReserveDto = {
    val d = new AllocatedReserveDto
    d.amount = amount; d.onetime = true
    d.netWorth = "100000"; d.bankBalance = "10000"; d.annualIncome = "50000"; d.understandPotentialLoss = "yes"
    d
  }

  def csopReserve(amount: String = "50.00", onetime: Boolean = true): CsopReserveDto = {
    val d = new CsopReserveDto
    d.amount = amount; d.onetime = onetime
    d
  }

  /** Test set-up only: settled holdings as the back office would leave them (an effective credit). */
  def hold(userId: String, orgId: String, cash: Money = Money(0), shares: Shares = Shares(0)): Unit = tx {
    val user = NormalUser.find(userId).get
    // Cash goes to the cash account and shares to the organization's buy account; the guard skips
    // a pair whose amounts are both zero, so the defaults write nothing.
    for ((account, d, s) <- List((user.cashAccount, cash, Shares(0)), (user.buyAccount(orgId), Money(0), shares))
         if d > Money(0) || s > Shares(0)) {
      val t = new Transaction
      t.account = account; t.creator = account; t.dollarAmount = Some(d); t.shareAmount = Some(s)
      // Back-dated by a day so the effective time is already past when balances are read.
      t.organization = Organization.find(orgId).get; t.effectiveTime = TimeSource.newDateTime.minusDays(1)
      t.comment = "test holding"; t.save()
    }
  }

  /** Runs f with the messages it enqueues held back; returns its result and them. */
  def captured[T](f: => T): (T, CapturingMessageQueue) = {
    val q = new CapturingMessageQueue
    (MessageQueue.withOverride(q)(f), q)
  }

  /** A user signed up on a fresh organization's direct offer; returns (user, organization, offer). */
  def csopUser(amount: String = "50.00"): (NormalUser, Organization, DirectOffer) = {
    val org = organization()
    val offer = directOffer(org)
    // The signup commits in its own transaction and the user is reloaded in another, so the
    // returned instance reflects committed rows.
    val results = tx { new CsopSignupAction(offer.id, csopReserve(amount), registration()).execute() }
    (tx { NormalUser.find(results.userId).get }, org, offer)
  }
}
