/*
 * Stores a one-time share sale invoice line and posts its ledger transactions. txAttributeList
 * moves the line's shares from the customer's buy account to their sell account. Once the trade
 * settles, transact posts the rest of the sale. Unsold shares go back to the buy account. Sold
 * shares move from the customer's sell account through plan holding to the broker. Proceeds move
 * from plan holding to the customer. Each of these transactions is dated at settlement.
 */
package com.meltatia.model.invoice

import javax.persistence.{DiscriminatorValue, Entity}

import com.meltatia.model.account.AccountSource
import com.meltatia.model.trade.SellTradeInfo
import com.meltatia.util.Shares
import com.meltatia.model.enums.TransactionMarker._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.accounting_user.AccountingUser

@Entity
@DiscriminatorValue("OneTimeSaleLineItem")
class OneTimeSaleLineItem extends InvoiceLineItem {

  private def user = invoice.owner.toUser.sharedBehaviors
  private def org = invoice.organization

  // Plan Holding - Sell
  private def planSellSource: AccountSource = AccountingUser.planHolding.sellAccountSource(org.id)
  private def userBuySource: AccountSource = user.buyAccountSource(org.id)
  private def userSellSource: AccountSource = user.sellAccountSource(org.id)

  /**
   * shareAmount is negated, so a 100-share line posts -100 from buy to sell, with no dollars.
   */
  override def txAttributeList(): List[TxAttributes] = TxAttributes(
    source = userBuySource,
    destination = userSellSource,
    marker = SharesFromCustomerBuyToCustomerSellAccount,
    dollarAmount = 0,
    shareAmount = -shareAmount.get
  ) :: Nil

  def transact(sellTradeInfo: SellTradeInfo): Unit = {
    val missingSaleFactor = sellTradeInfo.missingSaleFactor
    // Example: 100 shares with a missingSaleFactor of 0.2 gives 20 missing and 80 actual shares.
    val missingShares = shareAmount.get * missingSaleFactor
    val actualShares = shareAmount.get - missingShares
    val dollarAmount = calculateTransactDollarAmount(sellTradeInfo)
    val lineItem: InvoiceLineItem = this

    // Markers are read once, before any block runs, so every call gets the same set and not
    // markers added earlier in this method.
    val previousMarkers = lineItem.transactions.map(_.marker).toSet
    val effectiveAt = sellTradeInfo.settledAt

    // shares the broker could not sell go back to the customer's buy account
    if (missingSaleFactor > 0) {
      lineItem.createTransactionsFromFunction(Some(effectiveAt), previousMarkers) { () =>
        unsoldSharesFromSellToBuyTxAttributes(missingShares)
      }
    }

    lineItem.createTransactionsFromFunction(Some(effectiveAt), previousMarkers) { () =>
      sharesFromSellToBrokerTxAttributes(actualShares)
    }
    lineItem.createTransactionsFromFunction(Some(effectiveAt), previousMarkers) { () =>
      TxAttributes(
        source = planSellSource,
        destination = userSellSource,
        marker = SaleProceedsFromPlanHoldingSellToCustomer,
        dollarAmount = -dollarAmount,
        shareAmount = 0
      ) :: Nil
    }

  }

  protected[model] def sharesFromSellToBrokerTxAttributes(shares: Shares): List[TxAttributes] = {
    TxAttributes(
      source = userSellSource,
      destination = planSellSource,
      marker = SharesFromCustomerSellToPlanHoldingSellAccount,
      dollarAmount = 0,
      shareAmount = -shares
    ) :: TxAttributes(
      source = planSellSource,
      destination = org.brokerageSellAccountSource,
      marker = SharesFromPlanHoldingSellAccountToBroker,
      dollarAmount = 0,
      shareAmount = -shares
    ) :: Nil
  }

  private def unsoldSharesFromSellToBuyTxAttributes(missingShares: Shares): List[TxAttributes] = {
    TxAttributes(
      source = userSellSource,
      destination = userBuySource,
      marker = ReturnUnsoldSharesSegmentB,
      dollarAmount = 0,
      shareAmount = -missingShares
    ) :: Nil
  }

  /**
   * Prorates executed dollars by this line's part of the trade: 100 of 400 shares with 1000.00
   * executed gives 250.00, rounded to 2 places.
   */
  private def calculateTransactDollarAmount(sellTradeInfo: SellTradeInfo) =
    (sellTradeInfo.dollarsExecuted.get * (shareAmount.get / sellTradeInfo.sharesToSell)) round 2

}

object OneTimeSaleLineItem extends Crud[OneTimeSaleLineItem]
