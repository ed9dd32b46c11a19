/*
 * Builds, saves and posts ledger adjustments on behalf of an admin: customer credits and debits,
 * the paired cover and recover entries for rejected ACH funding, rounding of fractional dollars
 * after a trade, and long share adjustments that pair a plan sell with a customer buy. Several
 * paths fill an Adjustment through initAdjustment, which enforces how sourceOrder and
 * adjustmentKind pair up. Each method that posts transactions saves the adjustment first.
 * Direction is set by choosing the from and to accounts, not by the sign of the stored amount,
 * except in createAdjustmentOld.
 */
package com.meltatia.model.system_user.behavior
import com.meltatia.util.logging.Logging
import com.meltatia.model.adjustment.Adjustment
import com.meltatia.model.system_user.AdminUser
import com.meltatia.util.Money
import com.meltatia.model.adjustment.AdjustmentType
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.enums.CustomerAdjustmentKind
import com.meltatia.action.RubySimulation
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.enums.CustomerAdjustmentKind.Credit
import com.meltatia.model.enums.CustomerAdjustmentKind.Debit
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.enums.InvoiceState
import com.meltatia.util.TimeSource
import com.meltatia.config.Constants
import com.meltatia.model.user.NormalUser
import com.meltatia.model.ach.AchFundRequest

import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.organization.Organization
import com.meltatia.util.Shares
import com.meltatia.util.Price

trait AdjustmentManagement extends Logging {

  /**
   * Every adjustment built in this trait records this value as its adminUser.
   */
  def admin: AdminUser

  @RubySimulation
  def createCustomerCreditAdjustment(adjustmentType:AdjustmentType, dollarAmount:Money, sourceOrder:Invoice, comment:String):Adjustment = {
    createCustomerAdjustment(adjustmentType, CustomerAdjustmentKind.Credit, dollarAmount, sourceOrder, comment)
  }
  
  @RubySimulation
  def createCustomerDebitAdjustment(adjustmentType:AdjustmentType, dollarAmount:Money, sourceOrder:Invoice, comment:String):Adjustment = {
    createCustomerAdjustment(adjustmentType, CustomerAdjustmentKind.Debit, dollarAmount, sourceOrder, comment)
  }

  // source order cannot be undefined.
  @RubySimulation
  private def createCustomerAdjustment(adjustmentType:AdjustmentType, debitOrCredit:CustomerAdjustmentKind, dollarAmount:Money, sourceOrder:Invoice, comment:String):Adjustment = {
    // The type must be active and customer-facing, and the amount strictly positive, because
    // direction comes from debitOrCredit rather than from sign; a zero or negative amount fails
    // with IllegalArgumentException.
    require(!adjustmentType.deprecated)
    require(adjustmentType.customerPresent)
    require(dollarAmount > Money.zero)

    debitOrCredit match {
      // Each kind has its own ceiling, so an amount that passes as a debit can still fail as a
      // credit.
      case Credit => require(dollarAmount <= Constants.maxCustomerCreditAdjustmentAmount)
      case Debit => require(dollarAmount <= Constants.maxCustomerDebitAdjustmentAmount)
      case _ => throw new RuntimeException("invalid value for debitOrCredit: %s" format debitOrCredit)
    }
    // The customer is the owner of the source order; an owner that is not a NormalUser aborts with
    // RuntimeException before anything is saved.
    val user = NormalUser.find(sourceOrder.owner.objectId).getOrElse(throw new RuntimeException("No customer for %s" format sourceOrder))
    val writeOffAccountSource = AccountingUser.planInvestment.writeOffAccountSource
    val writeOnAccountSource = AccountingUser.planInvestment.writeOnAccountSource
    // A credit moves money from the plan investment write-off account's owner into the customer's
    // cash account, and a debit moves it from that cash account to the write-on account's owner.
    val fromAccount: Polymorph = if(debitOrCredit.isCredit) 
      writeOffAccountSource.owner else user.cashAccount
    val toAccount: Polymorph = if(debitOrCredit.isCredit) 
      user.cashAccount else writeOnAccountSource.owner
 
    // sourceOrder and the kind are both defined here, which satisfies the pairing check in
    // initAdjustment.
    val adjustment = initAdjustment(fromAccount, 
        toAccount,
        Some(dollarAmount), 
        None, 
        adjustmentType,
        None,
        Some(sourceOrder.organization), 
        Some(sourceOrder), 
        Some(debitOrCredit), 
        Some(comment))
    // The adjustment is persisted before executeAdjustment posts its transactions.
    adjustment.save()

    // Create (possible multiple) transactions.
    adjustment.executeAdjustment()

    adjustment
  }

  @RubySimulation
  def createAdjustmentsForEarlyAchRejection(fundRequest:AchFundRequest): List[Adjustment] = {
    val planUser = AccountingUser.planInvestment
    val debtAccount = planUser.debtAccountSource.owner
    val writeOnAccount = planUser.writeOnAccountSource.owner

    // Create the cover adjustment.
    val coverAdjustment = initAdjustmentForAch(writeOnAccount, debtAccount, fundRequest, "CASH_COVER_EARLY_PULLED_ACH_FUNDS")
    coverAdjustment.save()

    // Create the transactions.
    coverAdjustment.executeAdjustment()

    // Create the recover adjustment.
    val recoverAdjustment = initAdjustmentForAch(debtAccount, writeOnAccount, fundRequest, "CASH_RECOVER_EARLY_PULLED_ACH_FUNDS")
    recoverAdjustment.save()

    // Execute the recover adjustment at the funding batch's effective time.
    recoverAdjustment.executeAdjustment(fundRequest.simpleFundingBatch.getEffectiveAt)

    List(coverAdjustment, recoverAdjustment)
  }

  @RubySimulation
  def createAdjustmentsForLateAchRejection(fundRequest:AchFundRequest): List[Adjustment] = {
    val planUser = AccountingUser.planInvestment
    val debtAccount = planUser.debtAccountSource.owner
    val writeOnAccount = planUser.writeOnAccountSource.owner

    // Create the cover adjustment.
    val coverAdjustment = initAdjustmentForAch(writeOnAccount, debtAccount, fundRequest, "CASH_COVER_PULLED_ACH_FUNDS")
    coverAdjustment.save()

    // Create the transactions.
    coverAdjustment.executeAdjustment()

    // Recover the funds from the customer.
    val adjustmentType = AdjustmentType.findByProperty(("name" -> "CS_REIMBURSE_REJECTION_FROM_CUSTOMER")).get
    val recoverAdjustment = createCustomerAdjustment(adjustmentType, CustomerAdjustmentKind.Debit, fundRequest.dollarAmount, fundRequest.invoice, "Rejection")

    List(coverAdjustment, recoverAdjustment)
  }
  
  def createRoundingAdjustment(tradeInfo:TradeInfo, dollarAmount:Money):Adjustment = {
    // The sign picks direction: zero or positive moves funds from the organization's plan holding
    // sell account to the plan investment sell account, and negative moves them the other way.
    // Transactions are dated at the trade's settledAt.
    val isCredit = dollarAmount >= Money(0)
    val orgPlanHoldingSellAccount = AccountingUser.planHolding.sellAccount(tradeInfo.organization.id)
    val piaSellAccount = AccountingUser.planInvestment.sellAccount(tradeInfo.organization.id)        
    val adjustmentName = AdjustmentType.findByProperty(("name" -> "FRACTIONAL_DOLLARS")).get
        
    val adjustment = new Adjustment()
    adjustment.creator = tradeInfo
    adjustment.organization = tradeInfo.organization 
    adjustment.adminUser = admin
    adjustment.fromAccount = if (isCredit) 
      orgPlanHoldingSellAccount else piaSellAccount
    adjustment.toAccount = if (isCredit) 
      piaSellAccount else orgPlanHoldingSellAccount 
    adjustment.dollarAmount = Some(dollarAmount.asCredit)
    adjustment.adjustmentType = adjustmentName
    adjustment.comment = "Adjustment for rounding fractional dollars"
    adjustment.save()
    adjustment.createTransactions(Some(tradeInfo.settledAt))
    
    adjustment
  }
  
  @RubySimulation
  def createAdjustmentOld(user:NormalUser, adjustmentType:AdjustmentType, dollarAmount:Money, sourceOrder:Option[Invoice], comment:String):Adjustment = {
    // This variant does no validation. A zero amount counts as a credit, and a debit is stored
    // with its negative sign. Without a source order, organization and sourceOrder are left null.
    // Transactions are dated at the current TimeSource time.
    val isCredit = dollarAmount >= Money(0)
    val effective_at = TimeSource.newDateTime
    val writeOffAccountSource = AccountingUser.planInvestment.writeOffAccountSource
    val writeOnAccountSource = AccountingUser.planInvestment.writeOnAccountSource
    val userCashAccount = user.cashAccount
        
    val adjustment = new Adjustment()
    adjustment.organization = sourceOrder.map(_.organization).getOrElse(null)
    adjustment.adminUser = admin            
    adjustment.fromAccount = if (isCredit) 
      writeOffAccountSource.owner else userCashAccount 
    adjustment.toAccount = if (isCredit) 
      userCashAccount else writeOnAccountSource.owner
    adjustment.dollarAmount = Some(dollarAmount)
    adjustment.shareAmount = None
    adjustment.adjustmentType = adjustmentType
    adjustment.comment = comment
    adjustment.sourceOrder = sourceOrder.getOrElse(null)
    adjustment.save()
    adjustment.createTransactions(Some(effective_at))

    adjustment
  }
  
  def createLongShareAdjustment(user:NormalUser, 
      organization:Organization, 
      shareAmount:Shares,
      price:Price,
      comment:String
  ):Adjustment = {
    // Dollars are shares times price rounded to two places, e.g. 4 shares at 2.125 gives 8.50.
    val dollarAmount = (shareAmount * price).round(2)
    
    val adjustmentType = AdjustmentType.findByProperty(("name" -> AdjustmentType.CS_STOCK_ADJ_LONG)).get
    // A Debit kind with no source order passes initAdjustment only because this type is
    // CS_STOCK_ADJ_LONG.
    val adjustment = initAdjustment(
        AccountingUser.planInvestment.buyAccount(organization.id),
        user.buyAccount(organization.id),
        Some(dollarAmount),
        Some(shareAmount), 
        adjustmentType, 
        None, 
        Some(organization), 
        None, 
        Some(CustomerAdjustmentKind.Debit),
        Some(comment)
      )
      
    val piaUser = AccountingUser.planInvestment
    // The plan investment user sells the shares, and the customer buys the same rounded dollar
    // amount, each with its own trade info.
    val (sellOrder, sellConfirmNumber) = piaUser.sellOneTime(organization, shareAmount)
    val sellTradeInfo = TradeInfo.factory.createShareAdjustmentSellTradeInfo(organization.id, List(sellOrder.id))

    val (buyOrder:BuyOrder, buyConfirmNumber) = user.buySharesForShareAdjustment(organization, dollarAmount)
    val buyTradeInfo = TradeInfo.factory.createDealerBuyTrade(organization.id, Seq(buyOrder.id))

    // Price, shares and dollars are set on the buy trade info before finalizeBuyTradeInfo runs.
    buyTradeInfo.price = Some(price)
    buyTradeInfo.sharesExecuted = Some(shareAmount)
    buyTradeInfo.dollarAmount = Some(dollarAmount)
    buyTradeInfo.tradeIdentifier = "long share adjustment"

    // Buy order
    buyTradeInfo.finalizeBuyTradeInfo(false)
    
    // Sell order
    sellTradeInfo.tradeIdentifier = "long share adjustment"
    sellTradeInfo.oatsRoutedAt = sellTradeInfo.effectiveTime
    sellTradeInfo.executeSellTrade(shareAmount, price, dollarAmount, Money(0))

    // Refresh both orders and mark them completed.
    buyOrder.refresh
    buyOrder.advanceStateTo(InvoiceState.completed)
    sellOrder.refresh
    sellOrder.advanceStateTo(InvoiceState.completed)
    
    // The adjustment is saved only once it carries the buy order and the linked trade set id. No
    // executeAdjustment call is made for it here.
    val tradeSetId = buyTradeInfo.linkTradesWithTradeSetId(List(sellTradeInfo))
    adjustment.adjustmentOrder = buyOrder
    adjustment.tradeSetId = tradeSetId
    adjustment.save()

    // Each trade info is pointed at the adjustment and saved after the adjustment itself has been
    // saved.
    sellTradeInfo.sourceAdjustment = adjustment
    sellTradeInfo.save()
    
    buyTradeInfo.sourceAdjustment = adjustment
    buyTradeInfo.save()
    
    adjustment
  }
   
     
  private def initAdjustment(
      fromAccount:Polymorph, 
      toAccount:Polymorph, 
      dollarAmount:Option[Money], 
      shareAmount:Option[Shares], 
      adjustmentType:AdjustmentType, 
      creator:Option[Polymorph], 
      organization:Option[Organization], 
      sourceOrder:Option[Invoice], 
      adjustmentKind:Option[CustomerAdjustmentKind], 
      comment:Option[String]
  ):Adjustment = {
    // A source order requires a kind. A kind without a source order is allowed only for
    // CS_STOCK_ADJ_LONG. Neither being set, as in the ACH paths, is accepted.
    if(sourceOrder.isDefined)
      require(adjustmentKind.isDefined)
    else if (adjustmentKind.isDefined)
      require(sourceOrder.isDefined || adjustmentType.name == AdjustmentType.CS_STOCK_ADJ_LONG)

    val adjustment = new Adjustment()
    adjustment.fromAccount = fromAccount
    adjustment.toAccount = toAccount
    // Absent amounts are stored as None.
    adjustment.dollarAmount = Option(dollarAmount.getOrElse(null))
    adjustment.shareAmount = shareAmount
    adjustment.adjustmentType = adjustmentType
    // With no creator, the field is left untouched rather than set to null.
    if(creator.isDefined)
      adjustment.creator = creator.get
    // Absent organization, source order, kind and comment are stored on the entity as null.
    adjustment.organization = organization.getOrElse(null)
    adjustment.adminUser = admin
    adjustment.sourceOrder = sourceOrder.getOrElse(null)
    adjustment.adjustmentKind = adjustmentKind.getOrElse(null)
    adjustment.comment = comment.getOrElse(null)

    adjustment
  }

  private def initAdjustmentForAch(fromAccount:Polymorph, toAccount:Polymorph, fundRequest:AchFundRequest, adjustmentTypeName:String):Adjustment = {
    val adjustmentType = AdjustmentType.findByProperty(("name" -> adjustmentTypeName)).get
    // ACH adjustment types must be neither customer-facing nor deprecated. The fund request
    // becomes the creator, and the organization comes from its invoice. No kind or source order is
    // set.
    require(!adjustmentType.customerPresent && !adjustmentType.getDeprecated())

    initAdjustment(fromAccount, toAccount, Some(fundRequest.dollarAmount),
      None, adjustmentType, Some(fundRequest), Option(fundRequest.invoice.organization),
      None, None, None)
  }

}
