package com.meltatia.model.invoice.behavior

import org.joda.time.DateTime
import com.meltatia.model.ach.{CashAccountFundRequest, AchFundRequest, FundRequest, DebtAccountFundRequest}
import com.meltatia.model.invoice.Invoice
import com.meltatia.util.{IdFactory, Money}
import com.meltatia.model.enums.{FundRequestSubType, FundRequestState, DebitOrCredit}
import com.meltatia.config.Constants
import com.meltatia.util.logging.Logging
import com.meltatia.model.offer.{IpoOffer, Offer}
import com.meltatia.action.RubySimulation
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.NormalUser
import com.meltatia.model.paymentcards.CreditCardFundRequest
import com.meltatia.util.TimeSource
import com.meltatia.util.Formatting
import com.meltatia.util.DateCalculating

/** 
 This is the trait to mixin
 with Invoices when they have to deal with
 the movement of money associated with
 funding requests.
 And 'funding' in this sense doesn't refer
 to the public offering of a company.
 */
trait FundManagement extends IdFactory with DateCalculating with Logging with Formatting {

  protected def invoice : Invoice

  /**
   Use this when money is moving from the bank account
   to the cash account, and when there is no other corresponding
   credit.  In other words, this is money
   that was deposited via ACH, credit card, check, etc.
   */
  def createCashAccountDebit(amount : Money, fundRequestType : FundRequestSubType,
                             triggerFundRequestId : Option[String] = None,
                              initialState : FundRequestState = FundRequestState.ready) = {
    createCashAccountFundRequest(amount, fundRequestType, DebitOrCredit.debit, triggerFundRequestId, initialState)
  }

  /**
  Use this when money is moving from the cash account
  to either the debt account or bank account.
   This is money that might have been withdrawn via
   an ACH withdrawal, for example.
   */
  def createCashAccountCredit(amount : Money, fundRequestType : FundRequestSubType = null,
                             triggerFundRequestId : Option[String] = None,
                             initialState : FundRequestState = FundRequestState.ready) = {
    createCashAccountFundRequest(amount, fundRequestType, DebitOrCredit.credit, triggerFundRequestId, initialState)
  }

  /**
   Used for interest calculation (credit) and debt forgiveness (credit)
   that causes the debt balance to decrease.
   */
  @RubySimulation
  def createDebtAccountCredit(amount : Money) : DebtAccountFundRequest = {
    require(amount > Money.zero)
    // With no trigger, a user whose available cash is below the amount gets an exception.
    protectAgainstNegativeCashBalance(amount, None)
    protectAgainstPositiveDebtBalance(amount)
    val effectiveTime = TimeSource.newDateTime

    val fundRequest = new DebtAccountFundRequest
    fundRequest.dollarAmount = amount
    fundRequest.invoice = invoice
    fundRequest.fundedAt = effectiveTime
    // The request is created completed, and its transactions share the same effective time as
    // fundedAt.
    fundRequest.state = FundRequestState.completed
    fundRequest.debitOrCredit = DebitOrCredit.credit
    fundRequest.subType = FundRequestSubType.DebtCredit
    fundRequest.save

    fundRequest.createTransactions(Some(effectiveTime))

    fundRequest
  }

  /**
   Used to create debt.  This increases the debt balance.
   The only time this should be done is when debt is
   being moved from one account to another.

   The amounts are small (maxCustomerDebitAdjustmentAmount or less)
   */
  @RubySimulation
  def createDebtAccountDebit(amount : Money) : FundRequest = {
    require(amount > Money.zero && amount <= Constants.maxCustomerDebitAdjustmentAmount)
    val effectiveTime = TimeSource.newDateTime

    val fundRequest = new DebtAccountFundRequest
    fundRequest.dollarAmount = amount
    fundRequest.invoice = invoice
    fundRequest.fundedAt = effectiveTime
    // Debt debits start unpaid but still get a fundedAt, which makes them count as funded in
    // isFullyFunded once that time has passed.
    fundRequest.state = FundRequestState.unpaid
    fundRequest.debitOrCredit = DebitOrCredit.debit
    fundRequest.subType = FundRequestSubType.DebtDebit
    fundRequest.save

    fundRequest.createTransactions(Some(effectiveTime))

    fundRequest
  }

  /**
   * Keeps the last 15 characters of the generated id once dashes are removed; a 32-character
   * stripped id yields characters 18 to 32. A stripped id shorter than 15 characters makes
   * substring throw.
   */
  protected[behavior] def newNachaMarker = {
    val id = generateId.replaceAll("-","")
    val length = id.length
    id.substring((length-15), length)
  }

  protected def createAchFundRequest(amount : Money, debitOrCredit : DebitOrCredit, subType : FundRequestSubType,
                                     customerPlacedAt : DateTime = TimeSource.newDateTime,
                                     state : FundRequestState = FundRequestState.ready) : FundRequest = {
    require(subType.fundRequestType == "AchFundRequest")

    // A null offerId skips the lookup, so the invoice gets the default deadline rules.
    val offer : Option[Offer] = if (invoice.offerId == null)
      None
    else
      Offer.find(invoice.offerId)

    val fundRequest = new AchFundRequest
    fundRequest.state = state
    fundRequest.invoice = invoice
    fundRequest.dollarAmount = amount
    fundRequest.nachaMarker = invoice.newNachaMarker
    fundRequest.debitOrCredit = debitOrCredit
    fundRequest.fundingBatchDeadline = selectFundingBatchDeadline(offer, subType, customerPlacedAt)
    fundRequest.subType = subType
    fundRequest.save
    info("created AchFundRequest with fundingBatchDeadline = %s".format(fundRequest.fundingBatchDeadline.toDateTimeString))

    fundRequest.createTransactions()

    fundRequest
  }

  private def selectFundingBatchDeadline[A <: Offer](offer : Option[A], subType : FundRequestSubType,
                                                     customerPlacedAt : DateTime) : DateTime = {
    offer match {
      // IPO buy orders are recognised by the simple class name, so renaming the class changes
      // which deadline applies. They use the previous deadline rather than the next one.
      case Some(ipoOffer : IpoOffer) if invoice.getClass.getSimpleName == "BuyOrder" => {
        customerPlacedAt.previousFundingBatchDeadline()
      }
      case _ => {
        subType match {
          // Withdrawals follow their own deadline schedule; every other subtype uses the next
          // funding batch deadline.
          case FundRequestSubType.AchWithdrawal => customerPlacedAt.nextWithdrawalFundingBatchDeadline
          case _ => customerPlacedAt.nextFundingBatchDeadline()
        }
      }
    }
  }

  def rejectFundRequest(fundRequest : FundRequest, code : String, comment : Option[String]) {
    val rejectedAt = TimeSource.newDateTime
    fundRequest.responseCode = code
    if (comment.isDefined)
      fundRequest.comment = comment.get
    fundRequest.rejectedAt = rejectedAt
    // The rejected state is saved before the transactions are reversed.
    fundRequest.state = FundRequestState.rejected
    fundRequest.save

    //Reverse the existing transactions if necessary.
    //If this fund request was previously submitted
    //to ACH, add that as a comment to the transactions
    //to be reversed.
    val txComment : Option[String] = Option(fundRequest.achSubmission) match {
      case None => None
      case Some(x) => Some("reversed due to ACH problem")
    }

    // Each pairId group is reversed as one unit.
    val pairs = fundRequest.transactions.groupBy(x => x.pairId)
    for (txPair <- pairs.values)
      fundRequest.reverseTransactionPair(txPair, txComment, Some(rejectedAt))
  }

  /**
   Move money from the bank account to the cash account.
   */
  def createAchDebit(amount : Money) : FundRequest = {
    createAchFundRequest(amount.asFundRequestAmount, DebitOrCredit.debit, FundRequestSubType.AchDeposit)
  }

  /**
   Move money from cash account to bank account.
   */
  def createAchCredit(amount : Money) : FundRequest = {
    createAchFundRequest(amount.asFundRequestAmount, DebitOrCredit.credit, FundRequestSubType.AchWithdrawal)
  }

  def createPaymentCardDebit(amount : Money) : FundRequest = {
    val fundRequest = new CreditCardFundRequest
    fundRequest.state = FundRequestState.ready
    fundRequest.invoice = invoice
    fundRequest.dollarAmount = amount
    fundRequest.debitOrCredit = DebitOrCredit.debit
    fundRequest.subType = FundRequestSubType.CreditCardDeposit
    fundRequest.save
    info("created CreditCardFundRequest")

    fundRequest.createTransactions()
    fundRequest
  }

  def createFundRequest(amount : Money, isAch : Boolean) : FundRequest = {

    val fundRequest = new FundRequest
    fundRequest.dollarAmount = amount
    fundRequest.invoice = invoice

    fundRequest.nachaMarker = newNachaMarker
    fundRequest.save

    fundRequest
  }

  def isFullyFunded : Boolean = {
    //This is weak and could be improved to compare
    //the total investment with the sum of fund requests.
    val now = TimeSource.newDateTime

    // An invoice with no fund requests counts as fully funded. A request with fundedAt still in
    // the future counts as unfunded.
    !invoice.findFundRequests.exists(fundRequest =>
      fundRequest.fundedAt == null || fundRequest.fundedAt.isAfter(now))
  }

  protected def createCashAccountFundRequest(amount : Money, subType : FundRequestSubType,
                                             debitOrCredit : DebitOrCredit,
                                             triggerFundRequestId : Option[String] = None,
                                             initialState : FundRequestState = FundRequestState.ready) : FundRequest = {
    // Only debits are checked against the cash balance; credits never are.
    if (debitOrCredit == DebitOrCredit.debit) {
      protectAgainstNegativeCashBalance(amount, triggerFundRequestId)
    }
    // This runs after the balance check, so a wrong subtype still leaves the debit count bumped.
    require(subType.fundRequestType == "CashAccountFundRequest")
    val fundRequest = new CashAccountFundRequest
    fundRequest.dollarAmount = amount
    fundRequest.invoice = invoice

    fundRequest.state = initialState
    fundRequest.debitOrCredit = debitOrCredit
    fundRequest.subType = subType
    if (triggerFundRequestId.isDefined) {
      // A trigger id that matches no fund request throws NoSuchElementException here.
      val triggerFundRequest = FundRequest.find(triggerFundRequestId.get).get
      fundRequest.triggeredBy = triggerFundRequest
    }

    // Funded or completed requests take effect now.
    val effectiveTime =
      // Other states pass None, so createTransactions is given no effective time and fundedAt
      // stays unset.
      if (fundRequest.state == FundRequestState.funded || fundRequest.state == FundRequestState.completed) {
        val effectiveAt = Some(TimeSource.newDateTime)
        fundRequest.fundedAt = effectiveAt.get
        effectiveAt
      } else None
      
    fundRequest.save

    fundRequest.createTransactions(effectiveTime)

    fundRequest
  }

  private def protectAgainstNegativeCashBalance(amount : Money, triggerFundRequestId : Option[String]) {
    // Only user-owned invoices are checked; any other owner type skips the balance check entirely.
    if (Polymorph.UserType == invoice.owner.objectType) {
      val user = invoice.owner.toInstance[NormalUser]()
      val cashAccount = user.cashAccount
      // The debit count is incremented and saved before the balance is compared, so it is bumped
      // even when this method then throws.
      cashAccount.debitCount = cashAccount.debitCount + 1
      cashAccount.save
      val cashBalance = user.availableCashBalance
      if (cashBalance < amount) {
        Option(invoice.sourceInvoice) match {
          // Over-allocated IPO reservations may take the cash balance negative; this case only
          // logs.
          case Some(o : com.meltatia.model.invoice.IpoReservationOrder) =>
            debug("Can't fund the buy order fully, but this is an over-allocation issue with IPOs.  We currently allow that.")
          case _ => {
            triggerFundRequestId match {
              case None => {
                throw new RuntimeException("Cash balance insufficient to take out %s.  Current balance is %s.".format(amount, cashBalance))
              }
              case Some(fundRequestId) => {
                FundRequest.find(fundRequestId) match {
                  case None => {
                    error("Unable to create cash account fund request for %s by invoice %s.  The balance is insufficient. There's a trigger fund request id set, but the actual fund request is not found.".format(amount.toCurrencyString, invoice.id))
                    throw new RuntimeException("Insufficient cash for invoice.  Funds trigger is is set, but trigger fund request is not found.")
                  }
                  case Some(fundRequest) => {
                    // The incoming trigger amount alone must cover the full amount, not just the
                    // shortfall. With a balance of 20 and an amount of 100, a trigger of 100
                    // passes but a trigger of 90 throws.
                    val incomingCash = fundRequest.getDollarAmount
                    if (incomingCash < amount) {
                      throw new RuntimeException("Unable to create cash account fund request for invoice %s.  There's money coming in (%s), but it's less than the amount needed (%s)"
                              .format(invoice.id, incomingCash.toCurrencyString, amount.toCurrencyString))
                    }

                  }
                }
              }
            }

          }
        }


      }
    }
  }

  private def protectAgainstPositiveDebtBalance(amount : Money) {
    val user = invoice.owner.toInstance[NormalUser]()
    val debtAccount = user.debtAccount
    // As with the cash check, the count is saved before the balance test. No owner-type check is
    // made here, so the owner must convert to a NormalUser.
    debtAccount.debitCount = debtAccount.debitCount + 1
    debtAccount.save
    val debtBalance = user.debtBalance
    // The credit is blocked if adding the amount would make the debt balance positive.
    if (debtBalance + amount > Money.zero) {
      throw new RuntimeException("Debt balance too high to add %s to it.  Current balance is %s.".format(amount, debtBalance))
    }
  }
}
