/*
 * Turns an invoice and its recorded state changes into an InvoiceSummary, whose history is a
 * newest-first list of dated, localized status entries. The base trait builds that history in
 * three steps: it sorts the target's state changes by creation time, keeps only the states in
 * statesFilter, and renders each one through stateChangeTitle and stateChangeText. The amount and
 * the organization label are worked out once per build and passed to every entry. Each sub-trait
 * narrows the target type and overrides the key prefix, the state filter and the text arguments,
 * and some also change where state changes, placement time or amount come from. Because
 * buildInvoiceHistory calls these members dynamically, every override also takes effect inside the
 * shared history code.
 */
package com.meltatia.model.invoice

import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.enums.InvoiceState._
import com.meltatia.i18n.Bundle
import com.meltatia.model.offer.Offer
import org.joda.time.DateTime
import com.meltatia.util.{Shares, Formatting}
import com.meltatia.model.offer.IpoOffer
import scala.collection.JavaConversions._

trait InvoiceSummaryGenerator extends Formatting {

  /**
   * Abstract, and every member reads the invoice through it; sub-traits narrow its type.
   */
  def target: Invoice

  /**
   * Prefix for status text keys, so "order" gives "order.status.text.prefill". The base
   * stateChangeTitle does not use it.
   */
  def messageBundleGroupCode = "order"

  /**
   * Changes in any state not listed here are dropped before rendering, even when stateChangeText
   * has a case for them, as it does for pending.
   */
  def statesFilter = List[InvoiceState](unverified, prefill, completed, canceled, withdrawn, holding)

  /**
   * Sorted oldest first by creation time; buildInvoiceHistory later reverses the list so the
   * newest entry comes first.
   */
  def stateChanges = target.getInvoiceStateChanges().toList.sortBy(_.createdAt.getMillis)

  def history = {
    buildInvoiceHistory()
  }

  /**
   * Both arguments default to the target's own data. Passing them lets a caller render another
   * invoice's changes and amount while still using this trait's statesFilter, stateChangeText and
   * organization label.
   */
  def buildInvoiceHistory(invoiceStateChanges: Option[List[com.meltatia.model.olap.InvoiceStateChange]] = None, invoiceAmount: Option[String] = None) = {
    //Take InvoiceStateChanges from parameters or from target model
    val stateChangesForHistory = invoiceStateChanges.getOrElse(stateChanges)
    //Amount value
    val amountToBeInHistory: String = invoiceAmount.getOrElse(target.getTotalDollarAmount().map(_.toCurrencyString).getOrElse(""))
    //CSOP or IPO-CSOP
    val isIpo:Boolean = (target.organization != null && target.organization.id != null) match {
      // The .get throws when no offer matches the organization id; a matching offer sets the label
      // only by whether it is an IpoOffer.
      case true => Offer.findByProperty("organization.id" -> target.organization.id).get.isInstanceOf[IpoOffer]
      //If not specified, assume it's IPO-CSOP
      case _ => true
    }
    // An organization named N whose offer is an IpoOffer yields "N IPO-CSOP", and any other offer
    // yields "N CSOP". A missing organization yields " IPO-CSOP", because organizationName is
    // empty.
    val organizationNameToBeInHistory = organizationName + (isIpo match { case true => " IPO-CSOP" case false=> " CSOP"}) 
    //Apply filter
    val filteredStateChange = stateChangesForHistory
      .filter(s => statesFilter.contains(s.getState()))
      .map(convertStateChange(_,amountToBeInHistory, organizationNameToBeInHistory))
    //Revert order: newer to older, and return result
    filteredStateChange.reverse
  }

  /**
   * Buy and sell orders override this to use the source invoice's time when that invoice was
   * released.
   */
  def placedAt = target.customerPlacedAt

  /**
   * None when the invoice has no total. The history reads the same total but falls back to an
   * empty string, and sell orders compute this value differently.
   */
  def amountString = target.totalDollarAmount.map(_.toCurrencyString)

  /**
   * Empty string when there is no organization, so the label concatenation still works.
   */
  def organizationName: String = Option(target.organization).map(_.getName()).getOrElse("")

  /**
   * Built from the overridable members, so a sub-trait's amount, placement time and history all
   * flow in; the title reflects the current state.
   */
  def toInvoiceSummary: InvoiceSummary = {
    val amount = amountString
    InvoiceSummary(target.invoiceAction, amount, placedAt, target.state.toString(),
      stateChangeTitle(target.state), organizationName, history)
  }

  /**
   * Every entry of one history gets the same amount and label, whatever the state's date.
   */
  private def convertStateChange(change: com.meltatia.model.olap.InvoiceStateChange, invoiceAmount: String, organizationNameToBeInHistory:String) =
    InvoiceHistory(change.getCreatedAt().toDateString, stateChangeTitle(change.getState()), stateChangeText(change.getState(), invoiceAmount, organizationNameToBeInHistory))
  //Use "order" sub-bundle for default status title messages.
  def stateChangeTitle(state: InvoiceState) = Bundle.getString("order.status.%s".format(state.toString()))

  /**
   * Prefill and holding pass the amount, and the other cases pass only the organization label. A
   * state without a case yields an empty string, so its entry has blank text rather than failing.
   */
  def stateChangeText(state: InvoiceState,amount: String, organizationNameToBeInHistory:String) = {

    state match {
      case InvoiceState.unverified => Bundle(messageBundleGroupCode + ".status.text.unverified", organizationNameToBeInHistory)
      case InvoiceState.prefill => Bundle(messageBundleGroupCode + ".status.text.prefill", amount)
      case InvoiceState.holding => Bundle(messageBundleGroupCode + ".status.text.holding", organizationNameToBeInHistory, amount)
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending", organizationNameToBeInHistory)
      case InvoiceState.canceled => Bundle(messageBundleGroupCode + ".status.text.canceled", organizationNameToBeInHistory)
      case InvoiceState.withdrawn => Bundle(messageBundleGroupCode + ".status.text.withdrawn", organizationNameToBeInHistory)
      case InvoiceState.executed => Bundle(messageBundleGroupCode + ".status.text.executed", organizationNameToBeInHistory)
      case InvoiceState.payment_pending => Bundle(messageBundleGroupCode + ".status.text.payment_pending", organizationNameToBeInHistory)
      case InvoiceState.payment_approved => Bundle(messageBundleGroupCode + ".status.text.payment_approved", organizationNameToBeInHistory)
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed", organizationNameToBeInHistory)
      case _ => ""
    }
  }
}

/**
 * Reservation texts take no arguments, so the amount and the label are ignored; titles still come
 * from the base "order.status" keys.
 */
trait IPOReservationOrderSummaryGenerator extends InvoiceSummaryGenerator {

  def target: IpoReservationOrder

  override def messageBundleGroupCode = "ipo_reserve_order"

  override def statesFilter = List[InvoiceState](unverified, pending, funded, rejected, withdrawn, failed_to_confirm, discarded)

  override def stateChangeText(state: InvoiceState, amount: String, organizationNameToBeInHistory:String) = {

    state match {
      case InvoiceState.unverified => Bundle(messageBundleGroupCode + ".status.text.unverified")
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending")
      case InvoiceState.funded => Bundle(messageBundleGroupCode + ".status.text.funded")
      case InvoiceState.rejected => Bundle(messageBundleGroupCode + ".status.text.rejected")
      case InvoiceState.withdrawn => Bundle(messageBundleGroupCode + ".status.text.withdrawn")
      case InvoiceState.failed_to_confirm => Bundle(messageBundleGroupCode + ".status.text.failed_to_confirm")
      case InvoiceState.discarded => Bundle(messageBundleGroupCode + ".status.text.discarded")
      case _ => ""
    }
  }
}

trait BuyOrderSummaryGenerator extends InvoiceSummaryGenerator {
  def target: BuyOrder

  override def placedAt: DateTime = {
    // When the buy order came from a source invoice in the released state, the customer's original
    // placement time is reported instead of the buy order's own.
    if (target.sourceInvoice != null && target.sourceInvoice.getState == InvoiceState.released)
      target.sourceInvoice.customerPlacedAt
    else
      super.placedAt
  }
  
}

/**
 * The only sub-trait that also reads titles under its own prefix, so it looks up
 * "csop_buy_order.status.funded" instead of "order.status.funded".
 */
trait CsopBuyOrderSummaryGenerator extends BuyOrderSummaryGenerator {

  override def messageBundleGroupCode = "csop_buy_order"

  override def stateChangeTitle(state: InvoiceState) = {
    var result: String = Bundle.getString("%s.status.%s".format(messageBundleGroupCode, state.toString()))
    result
  }

  override def statesFilter = List[InvoiceState](unverified, pending, funded, holding, completed)
  
  override def stateChangeText(state: InvoiceState,amount:String, organizationNameToBeInHistory:String) = {

    state match {
      case InvoiceState.unverified => Bundle(messageBundleGroupCode + ".status.text.unverified", organizationNameToBeInHistory)
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending", organizationNameToBeInHistory)
      case InvoiceState.holding => Bundle(messageBundleGroupCode + ".status.text.holding", organizationNameToBeInHistory)
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed", organizationNameToBeInHistory)
      case InvoiceState.funded => Bundle(messageBundleGroupCode + ".status.text.funded", organizationNameToBeInHistory)
      case _ => ""
    }
  }
}


trait IpoBuyOrderSummaryGenerator extends BuyOrderSummaryGenerator {

  override def messageBundleGroupCode = "ipo_buy_order"

  override def statesFilter = List[InvoiceState](unverified, pending, holding, completed)

  /**
   * Buy order history (from 'holding' state on) followed by the history of the source reservation order.
   */
  override def history = {
    // Takes every change of the source reservation order, oldest first, with no cut at holding.
    // buildInvoiceHistory still filters them with this trait's statesFilter and renders them with
    // this trait's texts, because those calls dispatch to the overrides here.
    val filteredReservationOrderStates = target.sourceInvoice.getInvoiceStateChanges().toList.sortBy(_.createdAt.getMillis)
    //Find source invoice money to be shown in history
    val sourceInvoiceAmount = target.sourceInvoice.getTotalDollarAmount().map(_.toCurrencyString).getOrElse("")
    // Uses the reservation order's amount, so these entries show what was reserved rather than the
    // buy order total.
    val reservationOrderHistory = super.buildInvoiceHistory(Some(filteredReservationOrderStates), Some(sourceInvoiceAmount))
    //Main BuyOrder history
    val filteredBuyOrderStates = super.stateChanges
      .filter(state => state.getState().order >= InvoiceState.holding.order)
      .filter(state => statesFilter.contains(state.getState()))
    val buyOrderInvoiceAmount = target.getTotalDollarAmount().map(_.toCurrencyString).getOrElse("")
    // Only buy order changes ordered at or after holding, and also present in statesFilter, appear
    // here. For example, changes unverified, pending, holding and completed leave only holding and
    // completed.
    val buyOrderHistory = super.buildInvoiceHistory(Some(filteredBuyOrderStates), Some(buyOrderInvoiceAmount))
    // Each part is already newest first, so the result lists completed, then holding, then the
    // reservation entries. The two parts are joined, not re-sorted.
    buyOrderHistory ++ reservationOrderHistory
  }

  /**
   * Pending shows the amount, which for reservation entries is the reservation order's amount.
   */
  override def stateChangeText(state: InvoiceState, amount:String, organizationNameToBeInHistory:String) = {
    state match {
      case InvoiceState.unverified => Bundle(messageBundleGroupCode + ".status.text.unverified", organizationNameToBeInHistory)
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending", amount)
      case InvoiceState.holding => Bundle(messageBundleGroupCode + ".status.text.holding", organizationNameToBeInHistory, amount)
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed", organizationNameToBeInHistory)
      case _ => ""
    }
  }
}

trait SellOrderSummaryGenerator extends InvoiceSummaryGenerator {

  def target: SellOrder

  override def messageBundleGroupCode = "sell_order"

  override def statesFilter = List[InvoiceState](pending, executed, completed)

  override  def stateChangeText(state: InvoiceState, amount:String, organizationNameToBeInHistory:String) = {
    
    state match {
      // Pending shows the share count from shareAmount rather than the dollar amount passed in.
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending",organizationNameToBeInHistory ,shareAmount)
      case InvoiceState.executed => Bundle(messageBundleGroupCode + ".status.text.executed",organizationNameToBeInHistory )
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed",organizationNameToBeInHistory )
      case _ => ""
    }
  }

  override def amountString = {
    // No amount is shown before execution. From executed on, the amount is the first cash fund
    // request's dollar amount rather than the invoice total that the history uses.
    if (target.state.order >= InvoiceState.executed.order) {
      Some(target.findCashFundRequests.head.dollarAmount.toCurrencyString) 
    } else {
      None
    }
  }

  override def stateChanges = {
    // With a released source invoice, its changes are placed before this order's. Each list is
    // sorted on its own and the joined list is not re-sorted, so after buildInvoiceHistory
    // reverses it, this order's changes come first.
    if (target.sourceInvoice != null && target.sourceInvoice.getState == InvoiceState.released)
      target.sourceInvoice.getInvoiceStateChanges.toList.sortBy(_.createdAt.getMillis) ++ super.stateChanges
    else
      super.stateChanges
  }

  override def placedAt: DateTime = {
    if (target.sourceInvoice != null && target.sourceInvoice.getState == InvoiceState.released)
      target.sourceInvoice.customerPlacedAt
    else
      super.placedAt
  }
  
  /**
   * Share amount of the first one-time sale line item of the order, zero if not set
   */
  val shareAmount: Shares = {
    // A trait val, so this runs once when the instance is initialized. It reloads the order by id,
    // and .get and .head throw when the order or a one-time sale line item is missing.
    val order = SellOrder.find(target.id).get
    order.lineItems.filter(_.isInstanceOf[OneTimeSaleLineItem]).head.asInstanceOf[OneTimeSaleLineItem].shareAmount.getOrElse(new Shares(0))
  }
}

/**
 * Uses fixed texts with no arguments for four states, so the amount and label are ignored; titles
 * come from the base "order.status" keys.
 */
trait CashDepositOrderSummaryGenerator extends InvoiceSummaryGenerator {

  def target: Invoice

  override def messageBundleGroupCode = "cash_deposit_order"

  override def statesFilter = List[InvoiceState](pending, processing, rejected, completed)
  
  override def stateChangeText(state: InvoiceState, amount:String, organizationNameToBeInHistory:String) = {

    state match {
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending")
      case InvoiceState.processing => Bundle(messageBundleGroupCode + ".status.text.processing")
      case InvoiceState.rejected => Bundle(messageBundleGroupCode + ".status.text.rejected")
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed")
      case _ => ""
    }
  }
}

/**
 * Follows the same rules as the deposit generator, under its own key prefix.
 */
trait WithdrawalOrderSummaryGenerator extends InvoiceSummaryGenerator {

  def target: Invoice

  override def messageBundleGroupCode = "cash_withdrawal_order"

  override def statesFilter = List[InvoiceState](pending, processing, rejected, completed)
  
  override def stateChangeText(state: InvoiceState, amount:String, organizationNameToBeInHistory:String) = {

    state match {
      case InvoiceState.pending => Bundle(messageBundleGroupCode + ".status.text.pending")
      case InvoiceState.processing => Bundle(messageBundleGroupCode + ".status.text.processing")
      case InvoiceState.rejected => Bundle(messageBundleGroupCode + ".status.text.rejected")
      case InvoiceState.completed => Bundle(messageBundleGroupCode + ".status.text.completed")
      case _ => ""
    }
  }
}
