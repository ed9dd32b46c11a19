/*
 * Turns a user's invoices into TransactionSummary rows for a transactions display and merges them
 * with fund-transfer rows. transactionSummariesForTrades loads the invoices owned by user,
 * optionally limited by date, and sends each one by its runtime type to a handler. Each handler
 * builds a bundle-text description, a posted flag, a signed amount, shares and a price. A handler
 * returns null for invoices that must not be shown, and those results are dropped before
 * flattening. The IPO handler writes one set of local variables that its nested helper also
 * overwrites.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.user._
import com.meltatia.model.invoice._
import com.meltatia.model.enums.InvoiceState._
import com.meltatia.util
import com.meltatia.model.enums.{
  Exchange, CustomerAdjustmentKind
}
import util.logging.Logging
import org.hibernate.criterion.Restrictions
import scala.collection.JavaConversions._
import util.{Shares, Formatting, Money, Price}

import rendering._
import com.meltatia.i18n.Bundle
import com.meltatia.model.adjustment.{
  AdjustmentType, Adjustment
}
import com.meltatia.model.offer.AllocatedOffer
import collection.mutable.ListBuffer
import com.meltatia.model.ipo.IpoPrice

/**
 * The class that mixes this in must supply user, which scopes the invoice query and the buy-order
 * lookup for an offer.
 */
trait NormalUserTransactionFinders extends FundsTransferTransactionRendering
with Logging  with Formatting {
  private def handleSellOrder( sellOrder : Invoice ) : List[TransactionSummary] = {
    // A sell order counts as posted once its state is completed or any state ordered after it.
    val posted = sellOrder.state.order >= `completed`.order
    val organizationName = sellOrder.organization.name
    val sharesFromLineItem = sellOrder.findSharesFromLineItem

    // Completed and holding orders take the recorded share amount, and .get throws if it is
    // absent. Any other state negates the line-item shares, so 10 shares on the line item become
    // -10.
    val shares = sellOrder.state match {
      case `completed` => sellOrder.findShareAmount.get
      case `holding` => sellOrder.findShareAmount.get
      case _ => -sharesFromLineItem
    }

    val tradeInfo = sellOrder.findTradeInfo
    val description = tradeInfo match {
      case Some(info) =>
        if (info.exchange == Exchange.Dealer) Bundle( "tx_summary.liquidation.sell" ) else Bundle( "tx_summary.trade.sell" )
      case _ => Bundle( "tx_summary.trade.sell" )
    }
    val price = tradeInfo flatMap { _.price }
    // The amount is the price times the negated shares, so with a price of 5 and shares of -10
    // this gives 50. When the trade info has no price, the amount is None.
    val debitOrCredit = price map { _ * (-shares) }
    List( TransactionSummary( sellOrder.createdAt, description, posted, false, Some( organizationName ), debitOrCredit, Some(shares), price) )
  }

  private def handleIpoReservationOrder( invoice : Invoice ) : List[TransactionSummary] = {
    val ipoReservationOrder = invoice.asInstanceOf[IpoReservationOrder]
    var summaries = ListBuffer[TransactionSummary]()
    val offerId = ipoReservationOrder.offerId
    // The state of the first buy order for the offer, when one exists, decides whether the
    // reservation is posted.
    val buyOrders = user.findBuyOrdersForOffer(offerId).toList
    val ipoOrderState = if (buyOrders != null && !buyOrders.isEmpty) {
      buyOrders.head.state
    } else invoice.state

    // Withdrawn, discarded, failed-to-confirm and rejected reservations are posted even if the
    // buy-order state is earlier than completed.
    val posted = ipoOrderState.order >=  `completed`.order ||
      Set(`withdrawn` , `discarded` , `failed_to_confirm`, `rejected`).contains(ipoReservationOrder.state)

    val organizationName = ipoReservationOrder.organization.name
    val reservationAmount = money2formatter(ipoReservationOrder.totalDollarAmount.get).toCurrencyString
    var description = ipoReservationOrder.offerType match {
      case "ipo" => Bundle( "tx_summary.ipo.reservation" ).format(reservationAmount)
      case "follow-on" => Bundle( "tx_summary.follow_on.reservation" ).format(reservationAmount)
      // Any offer type other than "ipo" or "follow-on" fails the whole listing with this
      // exception.
      case _ => throw new RuntimeException( "unsupported offer type for ipo reservation %s".format( ipoReservationOrder.id ) )
    }

    var dateTime = ipoReservationOrder.createdAt
    var shares: Option[Shares] = None
    // By default the amount is the sum of the reservation's fund requests as a debit, so requests
    // of 100 and 50 give a 150 debit.
    var debitOrCredit: Option[Money] = Some(ipoReservationOrder.findFundRequests.foldLeft(new Money(0))((a, b) => a + b.dollarAmount).asDebit)
    var price: Option[Price] = None

    // Fills description, shares, debitOrCredit and price from the buy order placed for this reservation
    def getTransactionSummaryFromBuyOrder(buyOrder : BuyOrder, posted : Boolean = true) = {
      debug("The state of buy order is %s while rendering for the transactions display".format(buyOrder.state))
      // Only holding or completed buy orders may be rendered. Any other state fails with
      // IllegalArgumentException.
      require( buyOrder.state == holding || buyOrder.state == `completed` )
      description = if( ipoReservationOrder.isIpo ) Bundle( "tx_summary.ipo.buy" ) else Bundle( "tx_summary.follow_on.buy" )
      shares = buyOrder.findShareAmount
      debitOrCredit = Some( buyOrder.totalDollarAmount.get.asDebit )
      // Both .get calls throw if the offer has no AllocatedOffer or no IpoPrice.
      val allocatedOffer = AllocatedOffer.find(invoice.offerId).get
      price = IpoPrice.findForOffer(allocatedOffer).get.price

      TransactionSummary( buyOrder.createdAt, description, posted, false, Some( organizationName ), debitOrCredit, shares, price )
    }

    // Each reservation state renders its own summary
    ipoReservationOrder.state match {
      case `withdrawn` => {
        description = ipoReservationOrder.isIpo match {
          case true => Bundle( "tx_summary.ipo.withdrawn" ).format(reservationAmount)
          case false => Bundle( "tx_summary.follow_on.withdrawn" ).format(reservationAmount)
        }
        summaries.add( TransactionSummary( dateTime, description, posted, false, Some(organizationName), None, shares, price ) )
      }
      case `discarded` => {
        description = Bundle( "tx_summary.ipo.discarded" ).format(reservationAmount)
        // A discarded reservation shows an explicit zero amount, while withdrawn and failed
        // reservations show no amount.
        summaries.add( TransactionSummary( dateTime, description, posted, false, Some(organizationName), Some(new Money(0)), shares, price ) )
      }
      case `failed_to_confirm` => {
        description = Bundle( "tx_summary.ipo.failed_to_reconfirm" ).format(reservationAmount)
        summaries.add( TransactionSummary( dateTime, description, posted, false, Some(organizationName), None, shares, price ) )
      }
      case s if Set(`released`, `released_unpaid`).contains(s)  => {
        // A released reservation must have at least one buy order, because head throws on an empty
        // list. The row counts as posted only when that buy order is completed.
        val buyOrder = buyOrders.head
        val isCompleted = buyOrder.state == `completed`
        summaries.add( getTransactionSummaryFromBuyOrder(buyOrder, isCompleted) )
      }
      case `rejected` => {
        // A rejected reservation whose buy order is fully funded is shown as an unposted buy.
        // Otherwise it is shown with the rejection text.
        if(!buyOrders.isEmpty &&  BuyOrder.order2fund(buyOrders.head).isFullyFunded) {
          val buyOrder = buyOrders.head
          summaries.add( getTransactionSummaryFromBuyOrder(buyOrder, false) )
        }
        else {
          description = ipoReservationOrder.isIpo match {
            case true => Bundle( "tx_summary.ipo.rejected" ).format(reservationAmount)
            case false => Bundle( "tx_summary.follow_on.rejected" ).format(reservationAmount)
          }
          summaries.add( TransactionSummary( dateTime, description, posted, false, Some(organizationName), None, shares, price ) )
        }
      }
      case _ => {
        summaries.add( TransactionSummary( dateTime, description, posted, false, Some(organizationName), debitOrCredit, shares, price ) )
      }
    }

    summaries.toList
  }

  private def handleBuyOrder( buyOrder : Invoice ) : List[TransactionSummary] = {
    // Rejected buy orders count as posted even though their state is ordered before completed.
    val posted = buyOrder.state.order >= `completed`.order ||
      buyOrder.state == `rejected`
    val shareAdjustment = buyOrder.findShareAdjustment.isDefined
    val sharesOption = buyOrder.findShareAmount
    val organizationName = buyOrder.organization.name
    val amount = buyOrder.totalDollarAmount.get
    // A rejected order, or a share adjustment with a zero total, shows no amount. Everything else
    // is the total as a debit.
    val debitAmount = buyOrder.state match {
      case `rejected` => None
      case _ => shareAdjustment match {
        case true if amount == new Money(0) => None
        case _ => Some(amount.asDebit)
      }
    }
    val tradeInfo = buyOrder.findTradeInfo
    // Rejected orders pick their text by purchase kind, while a share adjustment is labelled as a
    // cash adjustment.
    val description = buyOrder.state match {
      case `rejected` => {
        if( isCsopPresetPurchase(buyOrder) )  Bundle("tx_summary.csop.buy.monthly.preset.rejected").format( amount.toCurrencyString )
        else if( isOneTimeBuy(buyOrder) ) Bundle("tx_summary.csop.buy.onetime.rejected").format( amount.toCurrencyString )
        else Bundle("tx_summary.csop.buy.ach.monthly.custom.rejected").format( amount.toCurrencyString ) }
      case _ => {
        if( shareAdjustment ) Bundle( "tx_summary.cash_adjustment" )
        else {
          if( isCsopPresetPurchase(buyOrder) )  Bundle("tx_summary.csop.buy.monthly.preset").format( amount.toCurrencyString )
          else if( isOneTimeBuy(buyOrder) ) Bundle("tx_summary.csop.buy.onetime").format( amount.toCurrencyString )
          else Bundle("tx_summary.csop.buy.ach.monthly.custom").format( amount.toCurrencyString )
        }
      }
    }
    val price = if ( tradeInfo.isDefined) tradeInfo.get.price else None
    List( TransactionSummary( buyOrder.createdAt, description, posted = posted, false, Some(organizationName ), debitAmount, sharesOption, price ) )
  }

  /**
   * This is the fallback for invoice types with no handler. Unlike the other handlers, it dates
   * the row by updatedAt and names the invoice class in the description.
   */
  def handleGenericOrder( invoice : Invoice ) : List[TransactionSummary] = {
    val posted = invoice.state.order >= `completed`.order
    val sharesOption = invoice.findShareAmount

    // A missing total is shown as zero instead of throwing.
    List( TransactionSummary( invoice.updatedAt, "unhandled invoice type, %s" format invoice.entityType.getSimpleName, posted, false, debitOrCredit = Some(invoice.totalDollarAmount.getOrElse(Money.zero)), shares = sharesOption) )
  }

  def handleAdjustmentOrder( adjustmentOrder : Invoice  ) : List[TransactionSummary] = {
    val posted = adjustmentOrder.state.order >= `completed`.order
    val amount = adjustmentOrder.totalDollarAmount.get
    // Every adjustment order must have a linked Adjustment, otherwise .get throws.
    val adjustment = Adjustment.findByProperty("adjustmentOrder.id" -> adjustmentOrder.id).get

    val adjustmentAmount = adjustment.adjustmentKind match {
      case CustomerAdjustmentKind.Credit => Some( amount.asCredit )
      case CustomerAdjustmentKind.Debit => Some( amount.asDebit )
    }
    // Null hides this adjustment type from the listing, and the caller filters it out.
    if(adjustment.adjustmentType.name == AdjustmentType.CS_REIMBURSE_REJECTION_FROM_CUSTOMER) {
      null
    }
    else List( TransactionSummary( adjustmentOrder.createdAt, Bundle( "tx_summary.cash_adjustment" ), posted, false, debitOrCredit = adjustmentAmount, shares = adjustment.shareAmount ) )
  }

  def transactionSummariesForTrades( filter : TransactionSummaryFilter ) : List[TransactionSummary] = {
    filter.showTrades match {
      case false => Nil
      case true => {
        val criteria = Invoice.criteria( "owner.objectId" -> user.id )
        // When limitToDaysAgo is set, only invoices updated on or after fromDateTime are loaded.
        if ( filter.limitToDaysAgo.isDefined ) {
          criteria.add( Restrictions.ge( "updatedAt", filter.fromDateTime ) )
        }
        val invoices : List[Invoice] = criteria.list.toList.asInstanceOf[List[Invoice]]
        invoices map {
          // A buy order created from an IPO reservation is skipped because the reservation handler
          // renders it. This guarded case must stay above the plain BuyOrder case.
          case buyOrder : BuyOrder if buyOrder.sourceInvoice != null && IpoReservationOrder.find(buyOrder.sourceInvoice.id).isDefined => null
          case buyOrder : BuyOrder => handleBuyOrder( buyOrder )
          case sellOrder : SellOrder => handleSellOrder( sellOrder )
          case adjustmentOrder : AdjustmentOrder => handleAdjustmentOrder( adjustmentOrder )
          // Cash deposits and withdrawals produce no trade rows here. transactionSummaries adds
          // fund-transfer rows separately from transactionSummariesForFundTransfers.
          case ach : CashDepositOrder => null
          case ach : CashWithdrawalOrder => null
          case ipoReservationOrder : IpoReservationOrder => handleIpoReservationOrder(ipoReservationOrder)
          case unknownInvoice => handleGenericOrder( unknownInvoice )
        } filter {
          _ != null
        } flatten
      }
    }
  }

  /**
   * Both lists are built from the same filter and merged using the Ordering for
   * TransactionSummary.
   */
  def transactionSummaries( filter : TransactionSummaryFilter ) : List[TransactionSummary] = {
    val fundTransfers = transactionSummariesForFundTransfers( filter )
    val trades = transactionSummariesForTrades( filter  )
    (fundTransfers ::: trades).sorted
  }

  def user : NormalUser
}
