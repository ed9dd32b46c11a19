/*
 * Names the scheduled core services and report types as string constants, and exposes them through
 * an object whose start call hands control to the Scheduler. CoreServicesScheduledJob imports
 * these constants and compares its service string against them to pick a message, so each value
 * must stay in step with those match cases.
 */
package com.meltatia.jobs

import com.meltatia.scheduler.Scheduler

class CoreServices {
  val CORE_SERVICE_TYPE = "CoreServiceType"
  val CREDIT_CARD_PROCESSING_SERVICE = "CreditCardProcessingService"
  val CREATE_MONTHLY_BUYS_SERVICE = "CreateMonthlyBuysService"
  val CREDIT_CARD_SETTLEMENT_SERVICE = "CreditCardSettlementService"
  val FUNDING_SERVICE = "FundingService"
  val CREATE_CSOP_TRADE_SERVICE = "CreateCsopTradeService"
  val BUY_ORDER_SETTLEMENT_SERVICE = "BuyOrderSettlementService"
  val SELL_ORDER_SETTLEMENT_SERVICE = "SellOrderSettlementService"
  val CASH_WITHDRAWAL_COMPLETION_SERVICE = "CashWithdrawalCompletionService"
  val IPO_OFFER_STATE_MONITOR_SERVICE = "IpoOfferStateMonitorService"

  // Report types passed on for generating reports
  val CASH_FLOW_DEPOSITS_REPORT_SERVICE = "Daily_Cash_Flow_Deposits"
  val CASH_FLOW_DEPOSITS_CREDIT_CARDS_REPORT_SERVICE = "Daily_Cash_Flow_Deposits_Credit_Card"
  val CASH_FLOW_WITHDRAWALS_REPORT_SERVICE = "Daily_Cash_Flow_Withdrawals"
  val CASH_FLOW_BUY_ORDERS_REPORT_SERVICE = "Daily_Cash_Flow_Buy_Orders"
  val CASH_FLOW_SELL_ORDERS_REPORT_SERVICE = "Daily_Cash_Flow_Sell_Orders"
  val CASH_FLOW_FRACTIONALS_REPORT_SERVICE = "Daily_Cash_Flow_Fractionals_Buys_Sells"
  val ADJUSTMENTS_REPORT_SERVICE = "Daily_Adjustments_Report"
  val USER_ACCOUNT_BALANCES_REPORT_SERVICE = "UserAccountBalances"
}

/**
 * Extending the class lets callers write import CoreServices._ and reach every constant as a
 * stable identifier, which the job's match relies on.
 */
object CoreServices extends CoreServices {

  def start(): Unit = {
    Scheduler.start()
  }
}
