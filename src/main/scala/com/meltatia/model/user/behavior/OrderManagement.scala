/*
 * Places a user's share orders (buys paid from fund sources, sells of held shares, IPO
 * reservations and multi-offer enrolment) and runs the monthly purchase-limit and cash checks they
 * depend on. The offer-based buy entry points go through buySharesWithSourceOrder; it and the
 * share-adjustment buy then call buySharesForBuyOrder. That method builds the order, adds its line
 * item, has a FundFlow split the amount across sources, takes the payment account from the last
 * source, marks the order funded when covered and issues a confirmation number. The user's plan
 * and buy/sell accounts are created if absent before a buy order is built. Buy and sell orders
 * record the session's remote address and the current time.
 */
package com.meltatia.model.user.behavior

import java.sql.ResultSet

import org.joda.time.DateTime

import com.meltatia.action.{Audit, AuditField}
import com.meltatia.i18n.Bundle
import com.meltatia.model.account. {CashAccount, BuyAccount, SellAccount }
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.model.aip.{AipSchedule}
import com.meltatia.model.enums.{InvoiceState, FundRequestState, FundRequestSubType}
import com.meltatia.model.fund_flow._
import com.meltatia.model.invoice.{SellOrder, IpoReservationOrderType, OneTimeBuyInvoiceType, Invoice, BuyOrder, IpoReservationOrder}
import com.meltatia.model.offer. {AllocatedOffer, Offer, CsopOffer}
import com.meltatia.model.organization.Organization
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.unsorted.ConfirmationNumber
import com.meltatia.model.user.action.AllocatedReserveDto
import com.meltatia.model.user. {NormalUser}
import com.meltatia.util.logging.Logging
import com.meltatia.util.{TimeSource, Shares, Money, Formatting}
import com.meltatia.web.SessionAware

trait OrderManagement extends InitialStateManagement with SessionAware with Formatting with Logging{

  /**
   * Every order, account and email in this trait is created for or sent to this user.
   */
  def user: NormalUser

  /**
   * Safe to call repeatedly: each account is only added when missing. Requires the user to already
   * have a plan for the organization, otherwise the .get throws NoSuchElementException, so callers
   * run createPlanIfNecessary first.
   */
  def createBuyAndSellAccountsIfNecessary(organization: Organization){
    val plan = user.findPlan(organization.id).get
    val buyAccountExists = BuyAccount.exists(user = user, organization = organization)

    if (!buyAccountExists) {
      user.addAccount[BuyAccount](organization = organization, plan = plan)
    }
    val sellAccountExists = SellAccount.exists(user = user, organization = organization)
    if (!sellAccountExists) {
      user.addAccount[SellAccount](organization = organization, plan = plan)
    }
  }

  /**
   * Plain buy with no source order and no AIP schedule.
   */
  def buyShares[A<:FundSource](
    offer:Offer,
    amount:Money,
    fundSources:Seq[A]
  ):(BuyOrder,ConfirmationNumber) = {
    buySharesWithSourceOrder(offer, amount, fundSources=fundSources)
  }

  @Audit(category = "buy", subcategory = "aip", description = "buy shares for aip")
  def buySharesForAip[A<:FundSource](
    offer:Offer,
    @AuditField("amount") amount: Money,
    aipSchedule:AipSchedule,
    fundSources:Seq[A]
  ):(BuyOrder,ConfirmationNumber) = {
    // When the monthly limit is exceeded, the user is emailed that the AIP purchase was skipped,
    // and the same exception is rethrown to the caller. Other failures propagate without an email.
    try{
      buySharesWithSourceOrder(offer, amount, aipSchedule = Some(aipSchedule), fundSources=fundSources )
    } catch {
      case exc:MonthlyPurchaseLimitExceededException =>
        user.sendAipSkippedEmail(offer = offer, reason= Bundle("email.aip_skipped.monthly_limit_exceeded"))
        throw(exc)
    }
  }

  @Audit(category = "buy", subcategory = "signup", description = "buy shares for signup")
  def buySharesForSignup[A<:FundSource](
     @AuditField("offerId") offer: Offer,
     @AuditField("amount") amount: Money,
     aipSchedule: Option[AipSchedule] = None,
     fundSources:Seq[A]
  ):(BuyOrder,ConfirmationNumber) = {
    val (buyOrder:BuyOrder, confirmationNumber:ConfirmationNumber) = buySharesWithSourceOrder(
      offer = offer,
      amount = amount,
      sourceOrder = None,
      aipSchedule = aipSchedule,
      fundSources = fundSources
    )
    // Requires a CsopOffer: any other offer type fails this cast with ClassCastException after the
    // order has been placed, so the enrolment email and alert are sent only for CSOP offers.
    val csopOffer:CsopOffer = offer.asInstanceOf[CsopOffer]
    user.sendCsopEnrollSuccessEmail(csopOffer)
    user.createCsopSignupSuccessAlert(csopOffer)
    (buyOrder, confirmationNumber)
  }

  @Audit(category = "buy", subcategory = "with_source", description = "buy shares for with a source order")
  def buySharesWithSourceOrder[A<:FundSource](
    offer:Offer,
    amount:Money,
    sourceOrder: Option[Invoice] = None,
    aipSchedule: Option[AipSchedule] = None,
    fundSources:Seq[A]
  ):(BuyOrder,ConfirmationNumber)={

    // Zero is rejected as well as negatives, before any limit check or account creation happens.
    if(amount <= 0){
      throw new InvalidAmountException(
        "ERROR!  Invalid amount passed to buyShares, %s".format(amount.toCurrencyString))
    }
    // Passes no explicit limit, so the organization's configured monthly limit applies and this
    // user's last 30 days of non-canceled buy orders count toward it.
    verifyMonthlyPurchaseLimit(offer.organization.id, amount, Some(user.id), None)
    val organization:Organization = Offer.find(offer.id).get.organization
    user.createPlanIfNecessary(organization)
    user.createBuyAndSellAccountsIfNecessary(organization)
    // The order initializer is passed by name, so the BuyOrder is only built inside
    // buySharesForBuyOrder, after the plan and accounts above exist.
    buySharesForBuyOrder(
      fundSources = fundSources,
      buyOrderInitializer = createBuyOrderWithoutLineItem(offer, amount, sourceOrder = sourceOrder, aipSchedule = aipSchedule),
      fundFlowInitializer = {buyOrder:BuyOrder => new BuySharesFundFlow(user, buyOrder = Some(buyOrder))}
    )
  }

  /**
   * Skips the amount and monthly-limit checks, funds solely from cash capped at the given amount,
   * and always marks the order as open market.
   */
  def buySharesForShareAdjustment(organization:Organization , amount:Money):(BuyOrder,ConfirmationNumber) = {
    user.createPlanIfNecessary(organization)
    user.createBuyAndSellAccountsIfNecessary(organization)
    buySharesForBuyOrder(
      fundSources = Seq(new Cash(maxAmount = Some(amount))),
      buyOrderInitializer = createBuyOrderWithoutOffer(organization, amount, openMarket = Some(true)),
      fundFlowInitializer = {buyOrder:BuyOrder => new ShareAdjustmentFundFlow(user, buyOrder = Some(buyOrder))}
    )
  }

  private def buySharesForBuyOrder(
    fundSources:Seq[FundSource],
    buyOrderInitializer: =>BuyOrder,
    fundFlowInitializer: BuyOrder=>FundFlow
  ):(BuyOrder,ConfirmationNumber) = {
    // Evaluating the by-name parameter here creates the order exactly once; later steps reuse this
    // val.
    val buyOrder:BuyOrder = buyOrderInitializer
    val amount:Money = buyOrder.totalDollarAmount.getOrElse({
      throw new RuntimeException("totalDollarAmount is not initalized")
    })
    buyOrder.createOneTimePurchaseLineItem(amount.asCredit)

    val fundFlow:FundFlow = fundFlowInitializer(buyOrder)
    // The fund flow decides how the amount is split across the given sources; the resulting list
    // drives both the payment account choice and the funded check.
    val sourcesAndAmounts:List[FundSourceAndAmount] = fundFlow.createFundRequests(amount = amount, fundSources = fundSources)
    assignPaymentAccount(buyOrder = buyOrder, sourcesAndAmounts = sourcesAndAmounts)

    // Orders not yet fully funded keep the initial state chosen when they were built.
    if(buyOrder.isFullyFunded){
      buyOrder.advanceStateTo(InvoiceState.funded)
    }
    val confirmation:ConfirmationNumber = buyOrder.createConfirmationNumber
    (buyOrder,confirmation)
  }

  private def assignPaymentAccount(buyOrder:BuyOrder, sourcesAndAmounts:List[FundSourceAndAmount]){
    // Only the last source decides the payment account: for sources [Cash, Bank] the order is paid
    // from the bank account. An empty list makes .last throw NoSuchElementException.
    val sourceAndAmount:FundSourceAndAmount = sourcesAndAmounts.last

    sourcesAndAmounts.last.source match {
      case bank:Bank => buyOrder.paymentAccount = user.bankAccount
      case creditCard:CreditCard => buyOrder.paymentAccount = user.creditCardAccount
      case cash:Cash => buyOrder.paymentAccount = user.cashAccount
      // Incoming ACH money lands in the cash account, so it is treated like cash here.
      case ach: IncomingAchSource => buyOrder.paymentAccount = user.cashAccount
      case _ => throw new RuntimeException( ("Whoa!  Don't know what it means to set buyOrder.paymentAccount to %s.  " +
                                             "I expected either Bank, CreditCard, or Cash").format(sourceAndAmount.source))
    }
    // Persists the order once the payment account is set.
    buyOrder.saveOrUpdate()
  }

  def createBuyOrderWithoutLineItem( offer:Offer, totalAmount:Money,
                        sourceOrder: Option[Invoice] = None,aipSchedule: Option[AipSchedule] = None ):BuyOrder =
  {
    // Reloads the organization by id rather than trusting the offer's copy; its openMarket flag
    // becomes the order's.
    val organization = Organization.find(offer.organization.id).get
    val buyOrderState = initialOrderState(invoiceType = new OneTimeBuyInvoiceType)
    val buyOrder:BuyOrder = new BuyOrder
    setStandardBuyOrderFields(buyOrder = buyOrder, organization = organization, totalAmount = totalAmount,
                              sourceOrder = sourceOrder,aipSchedule = aipSchedule,
                              openMarket = Some(organization.openMarket))
    buyOrder.offerId = offer.id
    buyOrder.advanceStateTo(buyOrderState)
    buyOrder
  }

  def createBuyOrderWithoutOffer(organization:Organization , totalAmount:Money,
                        sourceOrder: Option[Invoice] = None,aipSchedule: Option[AipSchedule] = None,
                                 openMarket:Option[Boolean] = None):BuyOrder =
  {
    val buyOrderState = initialOrderState(invoiceType = new OneTimeBuyInvoiceType)
    val buyOrder:BuyOrder = new BuyOrder
    setStandardBuyOrderFields(buyOrder = buyOrder, organization = organization, totalAmount = totalAmount,
                              sourceOrder = sourceOrder,aipSchedule = aipSchedule, openMarket = openMarket)


    buyOrder.advanceStateTo(buyOrderState)
    buyOrder
  }

  /**
   * Payment account starts null and is set later by assignPaymentAccount; discount is always zero.
   * Absent options are stored as null.
   */
  private def setStandardBuyOrderFields(buyOrder:BuyOrder, organization:Organization , totalAmount:Money,
                               sourceOrder: Option[Invoice] = None,
                               aipSchedule: Option[AipSchedule] = None,
                               openMarket:Option[Boolean] = None){
    buyOrder.owner = user
    buyOrder.aipSchedule = aipSchedule.getOrElse(null)
    buyOrder.organization = organization
    // An explicit openMarket argument wins; otherwise the organization's flag is copied.
    buyOrder.openMarket = if (openMarket.isDefined) openMarket.get else organization.openMarket
    buyOrder.paymentAccount = null
    buyOrder.totalDollarAmount = Some(totalAmount)
    buyOrder.totalDiscountAmount = Some(Money(0))
    buyOrder.ipaddr = remoteAddress
    buyOrder.customerPlacedAt = TimeSource.newDateTime
    buyOrder.sourceInvoice = sourceOrder.getOrElse(null)
  }

  @Audit(category = "sell", subcategory = "specific", description = "sell a specific number of shares")
  def  sell( @AuditField("shares")shareAmount:Shares,
             @AuditField("orgId")organizationId:String
  ):SellOrder= {

    val organization:Organization = Organization.find(organizationId).get
    // Runs before any SellOrder is built, so an insufficient balance throws without creating an
    // order.
    protectAgainstNegativeShareBalance(shareAmount, organization)
    val order:SellOrder = new SellOrder
    order.owner = user
    order.organization = organization
    order.paymentAccount = user.cashAccount
    order.ipaddr = remoteAddress
    order.customerPlacedAt = TimeSource.newDateTime
    // Sells always start pending, unlike buys, whose initial state comes from initialOrderState.
    order.advanceStateTo(InvoiceState.pending)

    order.createOneTimeSaleLineItem(shareAmount=shareAmount ,payer = Some(user))
    order.createConfirmationNumber
    order
  }

  @Audit(category = "ipo", subcategory = "reservation", description = "place a ipo reservation order")
  def createIpoReservation(
    @AuditField("offerId") offer: AllocatedOffer,
    @AuditField("amount") amountToReserve: Money,
    depositAmount: Money,
    @AuditField("cash") cashAmount: Money,
    achDepositFundRequest: Option[AchFundRequest],
    remoteAddress: String,
    cashAccount: CashAccount
  ): ReservationResult = {

    // The requested amount must be one of the offer's preset reservation amounts, compared as
    // BigDecimal.
    if (!offer.reservationAmounts.contains(amountToReserve.toBigDecimal)) {
      throw new RuntimeException("Can't create a reservation order, invalid amount.")
    }
    if (depositAmount == null) {
      throw new RuntimeException("Can't create a reservation order: depositAmount is null")
    }

    val orderState = initialOrderState(invoiceType = new IpoReservationOrderType)
    val order: IpoReservationOrder = new IpoReservationOrder
    order.owner = user
    order.offerId = offer.id
    order.organization = offer.organization
    order.totalDollarAmount = Some(amountToReserve)
    order.totalDiscountAmount = Some(Money(0))
    order.ipaddr = remoteAddress
    // Uses the supplied remoteAddress and cashAccount parameters, not the session's address or the
    // user's own cash account.
    order.paymentAccount = cashAccount
    order.customerPlacedAt = TimeSource.newDateTime.plusSeconds(1)
    order.advanceStateTo( orderState )

    if (cashAmount > 0) {
      debug("Taking %s from cash for the IPO reservation".format(cashAmount.toCurrencyString))
      // Cash is taken immediately: this debit is created already completed.
      order.createCashAccountDebit(
        amount = cashAmount,
        fundRequestType = FundRequestSubType.CashIpoReservation,
        triggerFundRequestId = None,
        initialState = FundRequestState.completed
      )
    }

    // The ACH-backed debit is linked to its triggering fund request and keeps the default initial
    // state of createCashAccountDebit.
    achDepositFundRequest.foreach(fundRequest =>
      order.createCashAccountDebit(
        amount = fundRequest.dollarAmount,
        fundRequestType = FundRequestSubType.CashIpoReservation,
        triggerFundRequestId = Some(fundRequest.id)
      )
    )

    // Funded only when cash covers the whole deposit: cashAmount 500 with depositAmount 500 is
    // funded, while cashAmount 200 with a 300 ACH deposit stays in the initial state.
    if (cashAmount == depositAmount) {
      debug("Fully funded from cash! Mark order as funded.")
      order.advanceStateTo(InvoiceState.funded)
    }

    order.createIpoReservationLineItem(user, amountToReserve)

    val confirmationNumber = order.createConfirmationNumber
    // The confirmation number is saved explicitly here before its value is returned.
    confirmationNumber.save()
    new ReservationResult(order.id, confirmationNumber.value)
  }

  // Sums the user's buy orders for the organization over the last 30 days and rejects the purchase
  // if it would go over the monthly limit.
  def verifyMonthlyPurchaseLimit(
    orgId: String,
    buyAmount: Money,
    userId: Option[String] = None,
    monthlyLimit: Option[Long] = None) {

    val thirtyDaysAgo: DateTime = TimeSource.newDateTime.minusDays(30)
    // Canceled orders are excluded, so pending orders count against the limit. With no matching
    // rows the sum is NULL, which is read as 0.
    val sql = "SELECT sum(total_dollar_amount) FROM invoices WHERE type = 'BuyOrder' AND user_id=? AND organization_id= ? AND customer_placed_at >= ? and state NOT IN ('canceled')"
    val amountOpt: Option[Money] =
      if (userId.isDefined) {
        Querulous.selectOne(sql, userId.get, orgId, thirtyDaysAgo.toTimestampGMT) { rs: ResultSet =>
          rs.getBigDecimal(1)
        }.map(sum => if (sum == null) Money(0) else Money(BigDecimal(sum)))
      } else {
        // Without a userId no prior purchases are counted, so only buyAmount is compared to the
        // limit.
        Some[Money](0)
      }
    // An explicit monthlyLimit skips the organization lookup.
    val limit: Long = monthlyLimit.getOrElse(getMonthlyPurchaseLimit(orgId))
    // Strictly greater than: with a limit of 1000, prior 700 and a 300 buy passes, while a 301 buy
    // is rejected.
    if (buyAmount + amountOpt.getOrElse[Money](0) > limit) {
      val gripe = "user, %s, reached monthly purchase limit, %s, for organization, %s".format(userId, limit, orgId)
      warn(gripe)
      throw new MonthlyPurchaseLimitExceededException(gripe)
    }
  }

  /**
   * Throws NoSuchElementException if the organization is missing or has no monthly limit
   * configured.
   */
  def getMonthlyPurchaseLimit(organizationId: String): Long = {
    val org: Organization = Organization.find(organizationId).get
    org.getMonthlyPurchaseLimit.get
  }

  def enrollIpoMultiOffer(
    offer: AllocatedOffer,
    amount: Money,
    reserveDto: AllocatedReserveDto,
    ipAddr: String,
    funding: Option[OrderFunding]): Option[String] = {

    // Funding is checked before any plan, account or suitability record is created, so an
    // insufficient balance leaves nothing behind.
    funding.map { verifyFunding(_) }
    user.createPlanIfNecessary(offer.organization)
    user.createBuyAndSellAccountsIfNecessary(offer.organization)
    // Suitability data from reserveDto is only stored when the offer requires it.
    if (offer.suitabilityRequired) user.createSuitability(reserveDto)
    user.enrollUserInAllocatedOffer(
      offer = offer,
      reserveAmount = amount,
      ipAddr = ipAddr,
      funding = funding
    )
  }

  private def verifyFunding(funding: OrderFunding) {
    val cashNeeded = funding.fromCash
    val availableCash = user.availableCashBalance
    // Cash exactly equal to the available balance passes; only a larger request throws.
    if (cashNeeded > availableCash) {
      throw new InsufficientFundsException("Insufficient cash for order.  Requested amount = %s, available amount = %s.".format(
        cashNeeded.toCurrencyString, availableCash.toCurrencyString))
    }
  }

  // Called from sell; bumps the buy account's debit count before checking the share balance.
  private def protectAgainstNegativeShareBalance(shareAmount:Shares, organization:Organization ) {

    // The debit count is saved before the balance is read, so the increment persists even when the
    // check below throws.
    val buyAccount:BuyAccount = user.buyAccount(organization.id)

    buyAccount.debitCount =  buyAccount.debitCount + 1

    buyAccount.save()

    val shareBalance:Shares = user.shareBalanceFor(organization.id)
    if (shareBalance < shareAmount) {
      throw new RuntimeException(
        "%s share balance insufficient to take out %s for %s.  Current balance is %s.".format(
          user.toLongString, shareAmount, organization.name, shareBalance
        )
      )
    }
  }
}
