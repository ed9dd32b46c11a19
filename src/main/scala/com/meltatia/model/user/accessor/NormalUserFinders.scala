/*
 * Answers lookups for one NormalUser, all driven by the abstract user that the mixing class
 * supplies: duplicate-action checks, existence counts, per-offer invoices, plans, statements,
 * accounts and account sources. Queries run three ways: Hibernate criteria and property finders on
 * the entity companions, HQL, and raw SQL through Querulous. The SQL helpers turn each matching
 * account id into a DefaultAccountSource. Many single-result finders end in .get or .head, so they
 * throw when nothing matches instead of returning empty. Duplicate detection uses a counter in
 * SharedStore rather than the database.
 */
package com.meltatia.model.user.accessor

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.enums.AccountType
import com.meltatia.model.user.{NormalUser, EmailAddress}
import org.hibernate.criterion.{Restrictions, Projections}
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.Money
import com.meltatia.store.SharedStore
import com.meltatia.model.account._
import collection.JavaConversions._
import com.meltatia.model.invoice._
import com.meltatia.model.statement.Statement
import org.hibernate.criterion.Order._
import com.meltatia.model.paymentcards.CreditCardFundRequest
import com.meltatia.model.plan.{Plan, Participant}

trait NormalUserFinders extends BaseUserFinders {
  def user: NormalUser

  /**
   * @return The entity wrapped by this model accessor/helper
   */
  def baseUser: NormalUser = user

  // -------------------------------------------------------------------------
  def isDuplicateAction(action: String, value: String, offerId: Option[String] = None): Boolean = {
    // The key joins user id, action, offer id ("_" when absent) and value; user 7, action "buy",
    // no offer, value "10" gives "unique_action:7:buy:_:10".
    val key = "unique_action:%s:%s:%s:%s".format(user.id, action, offerId.getOrElse("_"), value)
    val oneMinute = 60
    // The shared counter for this key is incremented, passing 60 as the window named oneMinute.
    val index = SharedStore.incr(key, oneMinute)

    // The first call sees 1 and returns false; a repeat of the same key sees 2 or more and returns
    // true.
    index > 1
  }

  // -------------------------------------------------------------------------

  def hasAvailableCash: Boolean = user.availableCashBalance > Money.zero

  /**
   * A rowCount projection counts matching rows without loading any BankAccount entities.
   */
  def hasBankAccount: Boolean = {
    val numberOfAccounts = BankAccount.criteria("owner.objectId" -> user.id).
      setProjection(Projections.rowCount()).
      uniqueResult.asInstanceOf[Long]
    numberOfAccounts > 0
  }

  def hasCreditCardAccount: Boolean = {
    val numberOfAccounts = CreditCardAccount.criteria("owner.objectId" -> user.id).
      setProjection(Projections.rowCount()).
      uniqueResult.asInstanceOf[Long]
    numberOfAccounts > 0
  }

  // -------------------------------------------------------------------------

  def findIpoReservationOrders() = seqAsJavaList(IpoReservationOrder.findAllByProperty("owner.objectId" -> user.getId))

  /**
   * Gives None when this user holds no reservation order for the offer.
   */
  def findIpoReservationOrderForOffer(offerId: String): Option[IpoReservationOrder] =
    IpoReservationOrder.findByProperty("owner.objectId" -> user.getId, "offerId" -> offerId)

  def findCashDepositOrdersForOffer(offerId: String) = findInvoicesForOffer(offerId, CashDepositOrder)

  /**
   * Projects only the plan of the participant matching both organization and user; Option turns a
   * null result into None.
   */
  def findPlan(organizationId: String): Option[Plan] = {
    val plan = Participant.criteria("organization.id" -> organizationId, "user.id" -> user.id).
      setProjection(Projections.property("plan")).
      uniqueResult.asInstanceOf[Plan]
    Option(plan)
  }

  def findBuyOrdersForOffer(offerId: String) = findInvoicesForOffer(offerId, BuyOrder)

  def findAdjustmentOrders = seqAsJavaList(AdjustmentOrder.findAllByProperty("owner.objectId" -> user.id))

  /**
   * Used by both the cash-deposit and buy-order lookups; the Manifest gives the Crud finder the
   * element type, and the result is a java.util.List.
   */
  private def findInvoicesForOffer[A <: Invoice](offerId: String, crud: com.meltatia.model.hibernate.Crud[A])(implicit m: Manifest[A]): java.util.List[A] = {
    seqAsJavaList(crud.findAllByProperty("owner.objectId" -> user.getId, "offerId" -> offerId))
  }

  /**
   * The sub-criteria on "invoice" filters by the owner of the linked invoice, not by a field of
   * the request itself.
   */
  def findCreditCardFundRequests: List[CreditCardFundRequest] =
    CreditCardFundRequest.criteria().
      createCriteria("invoice").add(Restrictions.eq("owner.objectId", user.id)).
      list.asInstanceOf[java.util.List[CreditCardFundRequest]].toList

  // -------------------------------------------------------------------------

  def findPrimaryEmailAddress = EmailAddress.findByProperty("user.id" -> user.getId, "primaryEmail" -> true).get

  /**
   * Reads the primary address as a plain string over SQL; head throws when the user has no primary
   * row.
   */
  def fetchPrimaryEmailAddress =
    Querulous.select("select address from email_addresses where user_id = ? and primary_email = 1", user.getId) {
      _.getString(1)
    }.head

  /**
   * Columns are read by position, and the middle initial goes second in the call to
   * Profile.fullName.
   */
  def fetchFullName =
    Querulous.select("select first_name, last_name, middle_initial from profiles where user_id = ?", user.id) {
      row => {
        val firstName = row.getString(1)
        val lastName = row.getString(2)
        val middleInitial = row.getString(3)
        com.meltatia.model.user.Profile.fullName(firstName, middleInitial, lastName)
      }
    }.head

  // -------------------------------------------------------------------------

  def plans: List[Plan] = Participant.criteria("user.id" -> user.id).
    setProjection(Projections.property("plan")).
    list().asInstanceOf[java.util.List[Plan]].toList

  /**
   * get throws NoSuchElementException when the user has no cash account.
   */
  def cashAccount = CashAccount.findByProperty("owner.objectId" -> user.getId).get

  def debtAccount = DebtAccount.findByProperty("owner.objectId" -> user.getId).get

  /**
   * Cash, withdrawal and debt sources take any matching row, while card and bank sources take the
   * newest one.
   */
  def cashAccountSource = fetchAccountSource(AccountType.cash)
  def creditCardAccountSource = fetchLatestAccountSource(AccountType.creditCard)
  def bankAccountSource = fetchLatestAccountSource(AccountType.bank)
  def cashWithdrawalAccountSource = fetchAccountSource(AccountType.cashWithdrawal)
  def debtAccountSource = fetchAccountSource(AccountType.debt)

  /**
   * Wraps the id column with the type's polymorphic object type; head takes the first row in
   * database order and throws on none.
   */
  protected def fetchAccountSource(accountType: AccountType): AccountSource = {
    Querulous.select("select id from accounts where owner_id = ? and type = ?",
      user.getId, accountType.entityType) {
      row => new DefaultAccountSource(row.getString(1), accountType.getPolymorphObjectType)
    }.head
  }

  /**
   * Ordering by created_at descending with limit 1 picks the most recently created account.
   */
  protected def fetchLatestAccountSource(accountType: AccountType): AccountSource = {
    Querulous.select("select id from accounts where owner_id = ? and type = ? order by created_at desc limit 1",
      user.getId, accountType.entityType) {
      row => new DefaultAccountSource(row.getString(1), accountType.getPolymorphObjectType)
    }.head
  }

  def sellAccountSource(organizationId: String) = {
    fetchAccountSourceForOrganization(AccountType.sell, organizationId)
  }

  def buyAccountSource(organizationId: String) = {
    fetchAccountSourceForOrganization(AccountType.buy, organizationId)
  }

  protected def fetchAccountSourceForOrganization(accountType: AccountType, organizationId: String): AccountSource = {
    // The index hint asks MySQL to use the composite owner and organization index.
    val sql = "select id from accounts use index (index_accounts_on_owner_id_and_organization_id) where owner_id = ? and organization_id = ? and type = ?"
    val accountsFound =
      Querulous.select(sql, user.id, organizationId, accountType.entityType) {
        row => new DefaultAccountSource(row.getString(1), accountType.getPolymorphObjectType)
      }
    // Throws when the user has no account of this type for the organization.
    accountsFound.head
  }

  def cashWithdrawalAccount = CashWithdrawalAccount.findByProperty("owner.objectId" -> user.getId).get

  def buyAccount(organizationId: String) = BuyAccount.findByProperty("owner.objectId" -> user.getId, "organization.id" -> organizationId).get

  def sellAccount(organizationId: String) = SellAccount.findByProperty("owner.objectId" -> user.getId, "organization.id" -> organizationId).get

  /**
   * Picks the newest bank account through HQL; head throws when none exists.
   */
  def bankAccount = BankAccount.findByHQL("from BankAccount where owner_id = :uid order by created_at desc limit 1", "uid" -> user.id).head

  def creditCardAccount = CreditCardAccount.findByHQL("from CreditCardAccount where owner_id = :uid order by created_at desc limit 1", "uid" -> user.id).head

  // -------------------------------------------------------------------------

  def statements: java.util.List[Statement] = Statement.criteria("user.id" -> user.id).
    addOrder(asc("createdAt")).
    list.asInstanceOf[java.util.List[Statement]]

  /**
   * Groups the unpaired transactions into pairs through TransactionPair.makePairs.
   */
  def transactions = com.meltatia.model.unsorted.TransactionPair.makePairs(transactionsUnpaired)
}

/**
 * The companion adds no members of its own beyond what ActionProxyFactory provides.
 */
object NormalUserFinders extends ActionProxyFactory
