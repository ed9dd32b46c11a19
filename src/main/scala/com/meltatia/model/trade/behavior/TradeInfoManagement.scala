package com.meltatia.model.trade.behavior

import java.sql.Date
import org.joda.time.DateTime
import com.meltatia.queue.message.bulkmail.BuyTradeConfirmEmail
import com.meltatia.util.{ IdFactory, TimeSource, Money, Price, Shares, Formatting, DateCalculating }
import com.meltatia.model._
import unsorted.Transaction
import system_user.AdminUser
import system_user.behavior.AdminUserFinders
import com.meltatia.model.trade.{ TradeInfo, SellTradeInfo }
import com.meltatia.action.RubySimulation
import accounting_user.AccountingUser
import com.meltatia.model.invoice._
import com.meltatia.model.invoice.behavior.InvoiceStateManagement
import com.meltatia.queue.MessageQueue._
import enums.{InvoiceState, TransactionMarker, Exchange}
import com.meltatia.config.Constants
import com.meltatia.util.Money._
import com.meltatia.util.Price._
import com.meltatia.util.Shares._
import com.meltatia.util.DimensionlessValue._
import com.meltatia.util.logging.Logging
import querulous.Querulous

/**
 * Common functionality that is shared between TradeInfo and SellTradeInfo
 *
 */
trait TradeInfoManagement extends Logging with Formatting with DateCalculating {

  protected def tradeInfo: TradeInfo

  /**
   * Calculates the dollar amount executed by multiplying price and shares together. Both values need to be present
   * or else the output will be None. Rounds output to 2 decimal places.
   */
  def dollarsExecuted: Option[Money] = for {
    shares <- tradeInfo.sharesExecuted
    price <- tradeInfo.price
  } yield (shares * price).round(2)

  /**
   * Finalize the DB rows associated with this trade.
   */
  def finalizeTradeInfo(finalizedAt: DateTime = TimeSource.newDateTime): Unit = {
    // finalized_at, olap_dirty_since and updated_at all get the same timestamp.
    val sql = "update trade_infos set finalized_at = ?, olap_dirty_since = ?, updated_at = ? where id = ?"
    val timestamp = finalizedAt.toTimestampGMT
    Querulous.execute(sql, timestamp, timestamp, timestamp, tradeInfo.id)

    // Set the effective_time for all transactions associated with this trade
    Querulous.execute("update transactions set effective_time = ? where creator_id = ?", timestamp, tradeInfo.id)
  }

  /**
   * Link a PIA buy order to this trade. The order must be owned by the plan investment account.
   */
  def setPlanInvestmentOrder(planInvestmentOrder: BuyOrder): Unit = {
    // Throws instead of linking when the owner is any other account.
    if (planInvestmentOrder.owner.toInstance[AccountingUser] == AccountingUser.planInvestment) {
      tradeInfo.planInvestmentOrderId = planInvestmentOrder.id
      tradeInfo.saveOrUpdate
    } else {
      throw new RuntimeException("Plan investment order is not owned by the plan investment account!")
    }
  }

  /**
   * Enter a trade identifier for a trade.
   */
  @RubySimulation
  def enterTradeIdentifier(tradeIdentifier: String = "foo"): Unit = {
    require(tradeIdentifier != null)
    tradeInfo.tradeIdentifier = tradeIdentifier
    val now = TimeSource.newDateTime
    tradeInfo.oatsRoutedAt = now
    tradeInfo.save()
  }

  // Dealer trades take effect now, all others at midnight after the settlement delay in bank days
  lazy val effectiveTime: DateTime =
    tradeInfo.exchange match {
      case Exchange.Dealer ⇒ now
      case _ ⇒ TimeSource.newDateTime.plusBankDays(Constants.csopTradeSettlementDelayDays).midnight
    }
  /**
   * Both lazy vals are fixed on first access for this instance, so every timestamp written during
   * one execution is the same instant; Dealer trades reuse that instant as the effective time.
   */
  lazy val now: DateTime = TimeSource.newDateTime

  private def updateTradeInfo(dollarAmount: Money, price: Price, sharesExecuted: Shares, brokerFeeAmount: Money) {
    tradeInfo.tradedOn = new Date(now.getMillis)
    tradeInfo.settledAt = effectiveTime
    tradeInfo.settledOn = tradeInfo.settledAt.toSqlDate
    tradeInfo.executionScheduledAt = now
    tradeInfo.olapDirtySince = now
    tradeInfo.dollarAmount = Some(dollarAmount)
    tradeInfo.sharesExecuted = Some(sharesExecuted)
    tradeInfo.price = Some(price)
    tradeInfo.brokerFeeAmount = Some(brokerFeeAmount)
    tradeInfo.save()
  }

  private def executeTrade(dollarAmount: Money,
                           price: Price,
                           sharesExecuted: Shares,
                           brokerFeeAmount: Money,
                           finalInvoiceState: InvoiceState)(createOrUpdateTx: (Invoice, DateTime) ⇒ Unit): Unit = {
    // A trade can only be executed once
    if (tradeInfo.executionScheduledAt != null) {
      // executionScheduledAt is only set by updateTradeInfo, so this check has to run before it; a
      // second call on an already executed trade fails here before anything is written.
      throw new RuntimeException("Trade was already executed at %s." format tradeInfo.executionScheduledAt.toDateString)
    }

    // The price, shares and dollar amount must be stored first, because calculateShareOfPurchase
    // in the callback reads them from tradeInfo.
    updateTradeInfo(dollarAmount = dollarAmount, price = price, sharesExecuted = sharesExecuted, brokerFeeAmount = brokerFeeAmount)

    // Set the TradeInfo as finalized
    tradeInfo.finalizedAt = now

    tradeInfo.createTransactions(effectiveTime = Some(effectiveTime))

    // Get all invoices that participated in this trade
    val invoiceIds: List[String] = tradeInfo.findInvoiceIds
    info("executeTrade: price=%s, sharesExecuted=%s, dollarAmount=%s, invoiceIds.size=%d" format(price, sharesExecuted, dollarAmount, invoiceIds.size))

    // Change invoices state from executing -> executed
    InvoiceStateManagement.recordStateChangeForIds(InvoiceState.executing, InvoiceState.executed, invoiceIds)

    val invoices = Invoice.find(invoiceIds)

    // Starts the process of finalizing each invoice by allocating shares to it
    require(effectiveTime != null)
    // Runs between the executing -> executed and executed -> final state changes; the mapped
    // result is discarded and only the side effects matter.
    invoices.map(invoice ⇒ createOrUpdateTx(invoice, effectiveTime))

    // move all invoiceIds to the next state
    InvoiceStateManagement.recordStateChangeForIds(InvoiceState.executed, finalInvoiceState, invoiceIds)
  }

  def executeBuyTrade(dollarAmount: Money, price: Price, sharesExecuted: Shares, brokerFeeAmount: Money): Unit = {
    // Set shares field
    tradeInfo.shares = Some(sharesExecuted)

    // Setting shares before executeTrade lets the save in updateTradeInfo persist it.
    executeTrade(dollarAmount = dollarAmount, price = price, sharesExecuted = sharesExecuted, brokerFeeAmount = brokerFeeAmount, finalInvoiceState = InvoiceState.holding) {
      case (invoice, effectiveTime) ⇒
        val lineItemIds = Querulous.select("SELECT id FROM invoice_line_items WHERE invoice_id = ? " +
          " AND type = ?", invoice.id, "OneTimePurchaseLineItem")(f = _.getString(1)).toList
        // Each invoice must have exactly one OneTimePurchaseLineItem, otherwise require throws
        // IllegalArgumentException.
        require(lineItemIds.size == 1)
        val lineItem: OneTimePurchaseLineItem = OneTimePurchaseLineItem.find(lineItemIds.head).get
        val sharesToUser = calculateShareOfPurchase(lineItem)
        debug("sharesToUser = %s for invoice %s" format (sharesToUser.toString, invoice))

        /*************************************************************************************************
         *  Fill in the effective time and share amounts of the transactions created for this line item
         *************************************************************************************************/
        val treasuryTransactions = Transaction.findAllByProperty(
          "creator.objectId" -> lineItem.id,
            "marker" -> TransactionMarker.TreasurySharesFromOrgToCustomer)
        val openMarketMoneyTransactions = Transaction.findAllByProperty(
          "creator.objectId" -> lineItem.id,
            "marker" -> TransactionMarker.CustomerMoneyToBroker)
        val openMarketShareTransactions = Transaction.findAllByProperty(
          "creator.objectId" -> lineItem.id,
            "marker" -> TransactionMarker.OpenMarketSharesFromBrokerToCustomer)
        val transactions = treasuryTransactions ++ openMarketMoneyTransactions ++ openMarketShareTransactions

        transactions.foreach {
          tx ⇒
            tx.setEffectiveTime(effectiveTime)
            tx.marker match {
              case TransactionMarker.TreasurySharesFromOrgToCustomer ⇒ {
                // A positive dollar amount means shares go to the customer, recorded as negative;
                // zero or negative takes the refund branch.
                val shareAmount = if (tx.getDollarAmount.get > int2money(0)) {
                  // purchased from user
                  Some(-sharesToUser)
                } else {
                  // refunded to user
                  Some(sharesToUser)
                }
                tx.setShareAmount(shareAmount)
              }
              case TransactionMarker.OpenMarketSharesFromBrokerToCustomer ⇒ {
                // Any account type other than these two throws a MatchError.
                val shareAmount = tx.getAccount.objectType match {
                  case "TransPodAccount" ⇒ {
                    // purchased from user
                    Some(-sharesToUser)
                  }
                  case "Account" ⇒ {
                    // refunded to user
                    Some(sharesToUser)
                  }
                }
                tx.setShareAmount(shareAmount)
              }
              case _ ⇒ {
                // leave the share amount of other transactions unchanged
              }
            }
            tx.save()
        }
    }
  }

  /**
   * This method must be called after entering price, dollar amount and shares executed. It executes the invoices,
   * hands leftover shares to the plan investment account and optionally sends a confirmation email.
   * @param confirmEmail flag that indicates whether this method should send a confirmation email when it gets executed.
   */
  def finalizeBuyTradeInfo(confirmEmail: Boolean = true): Unit = {
    require(tradeInfo.dollarAmount.isDefined)
    require(tradeInfo.sharesExecuted.isDefined)
    require(tradeInfo.price.isDefined)
    val price = tradeInfo.price.get
    val dollarAmount = tradeInfo.dollarAmount.get

    // Get all invoices that participated in this trade
    val orderIds: List[String] = tradeInfo.findInvoiceIds

    // execute orders with the broker fees subtracted
    val fees = tradeInfo.brokerFeeAmount.getOrElse(Money(0))
    tradeInfo.executeBuyTrade(dollarAmount, price, tradeInfo.sharesExecuted.get, fees)

    // Line items with no share amount count as zero; a missing order makes get throw.
    val requestedShares = orderIds.flatMap(orderId => BuyOrder.find(orderId).get.lineItems.map(_.shareAmount.getOrElse(Shares(0)))).foldLeft(Shares(0))(_ + _)
    // Example: 100.5 executed against 100 requested leaves 0.5 for the plan investment account; a
    // negative result means more was requested than executed.
    val leftoverShares = tradeInfo.sharesExecuted.get - requestedShares

    if (leftoverShares != 0) {
      // Leftover shares are not handled for dealer trades or when a plan investment order is already linked
      if (tradeInfo.exchange == Exchange.Dealer || Option(tradeInfo.planInvestmentOrderId).isDefined) {
        // do nothing
      } else {
        createPIABuyOrder(leftoverShares, price)
      }
    }

    // Send the trade confirmation email
    if (confirmEmail)
      // Enqueued last, so any failure above means no email is sent.
      enqueue(BuyTradeConfirmEmail(tradeInfo.id))
  }

  private def createPIABuyOrder(leftoverShares: Shares, price: Price) {
    // Computed before the sign test so the negative case can pass it, rounded, to the rounding
    // adjustment, e.g. -0.2 shares at 10.00 gives -2.00.
    val dollarAmount = leftoverShares * price
    if (leftoverShares > int2shares(0)) {
      // create another buy order for the leftover shares!
      val piaBuyOrder = AccountingUser.planInvestment.buyPiaShares(tradeInfo.organization.id, leftoverShares * price)
      // execute the rest of the order by the plan investment account
      piaBuyOrder.executeForIpo(tradeInfo.id, dollarAmount, leftoverShares)

      // link the buy order to this trade
      tradeInfo.setPlanInvestmentOrder(piaBuyOrder)
    } else {
      // No leftovers for the PIA to buy, so a rounding adjustment is recorded instead
      AdminUserFinders.findAutomationAdminUser.createRoundingAdjustment(tradeInfo, dollarAmount.round(2))
    }
  }

  def executeSellTrade(sharesExecuted: Shares,
                       price: Price,
                       dollarAmount: Money,
                       brokerFeeAmount: Money): Unit = {
    require(tradeInfo.tradeIdentifier != null)
    require(tradeInfo.oatsRoutedAt != null)
    // A zero price is allowed, but the executed share count must be positive.
    require(price >= int2pps(0))
    require(sharesExecuted > int2shares(0))
    updateTradeInfo(dollarAmount = dollarAmount, price = price, sharesExecuted = sharesExecuted, brokerFeeAmount = brokerFeeAmount)

    // get throws NoSuchElementException when no SellTradeInfo exists for this id.
    SellTradeInfo.find(tradeInfo.id).get.finalizeTrade
  }

  def linkTradesWithTradeSetId(tradeInfos: List[TradeInfo]): String = {
    // An existing set id is reused so trades linked earlier stay in the same set.
    val tradeSetId = if (tradeInfo.tradeSetId == null) {
      val generated = IdFactory.generateId()
      tradeInfo.tradeSetId = generated
      generated
    } else {
      tradeInfo.tradeSetId
    }
    // This only assigns the field on each given info; nothing is saved here.
    tradeInfos.map { info ⇒
      info.tradeSetId = tradeSetId
    }
    tradeInfo.tradeSetId
  }

  private def calculateShareOfPurchase(lineItem: OneTimePurchaseLineItem): Shares = {
    require(lineItem.amount.isDefined, "Dollar amount inside OneTimePurchaseLineItem can never be None")
    val fees = if (tradeInfo.organization.openMarket) tradeInfo.brokerFeeAmount.getOrElse(Money(0)) else Money(0)

    // A missing or zero price is accepted only for Dealer trades, and then this line item gets all
    // executed shares.
    if (tradeInfo.price.isEmpty || tradeInfo.price.get == Price(0)) {
      require(tradeInfo.exchange == Exchange.Dealer)
      tradeInfo.sharesExecuted.get
    } else {
      // The line item's part of the executed shares, in proportion to its amount over the trade's amount net of fees
      (lineItem.amount.get / (tradeInfo.dollarAmount.get - fees)) * tradeInfo.sharesExecuted.get
    }
  }

  private def sharesTimesPriceTotal: Option[Money] =
    if (tradeInfo.sharesExecuted != null && tradeInfo.price != null) {
      Some(tradeInfo.price.get * tradeInfo.sharesExecuted.get)
    } else {
      None
    }
}
