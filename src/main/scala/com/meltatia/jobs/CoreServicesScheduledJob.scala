/*
 * Turns a scheduled trigger into a queue message: sendMessage maps the job's service string to a
 * message type, stamps it with the scheduled time and enqueues it through Camel. Each service key
 * gets its own message class, while all report keys share GenerateReportMessage and carry the key
 * as the report type.
 */
package com.meltatia.jobs

import com.meltatia.scheduler.ScheduledJob
import com.meltatia.queue.camel.Camel
import com.meltatia.queue.message.MDMessage
import com.meltatia.util.logging.Logging
import com.meltatia.queue.camel._

class CoreServicesScheduledJob extends ScheduledJob with Logging {

  override def sendMessage(): Unit = {
    import CoreServices._
    // Uppercase names in the cases are stable identifiers, so each case is an equality test on the
    // constant; for example a service of "FundingService" yields a FundingServiceMessage.
    val message: MDMessage = service match {
      case CREDIT_CARD_PROCESSING_SERVICE => new CreditCardProcessingServiceMessage(scheduledAt)
      case CREDIT_CARD_SETTLEMENT_SERVICE => new CreditCardSettlementServiceMessage(scheduledAt)
      case CREATE_MONTHLY_BUYS_SERVICE => new CreateMonthlyBuysServiceMessage(scheduledAt)
      case FUNDING_SERVICE => new FundingServiceMessage(scheduledAt)
      case CREATE_CSOP_TRADE_SERVICE => new CreateCsopTradeServiceMessage(scheduledAt)
      case BUY_ORDER_SETTLEMENT_SERVICE => new BuyOrderSettlementServiceMessage(scheduledAt)
      case CASH_WITHDRAWAL_COMPLETION_SERVICE => new CashWithdrawCompletionServiceMessage(scheduledAt)
      case SELL_ORDER_SETTLEMENT_SERVICE => new SellOrderSettlementServiceMessage(scheduledAt)
      case IPO_OFFER_STATE_MONITOR_SERVICE => new IpoOfferStateMonitorServiceMessage(scheduledAt)
      // The service string itself becomes the report type, so "Daily_Cash_Flow_Deposits" is passed
      // through unchanged.
      case CASH_FLOW_DEPOSITS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case CASH_FLOW_DEPOSITS_CREDIT_CARDS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case CASH_FLOW_WITHDRAWALS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case CASH_FLOW_BUY_ORDERS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case CASH_FLOW_SELL_ORDERS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case CASH_FLOW_FRACTIONALS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case ADJUSTMENTS_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      case USER_ACCOUNT_BALANCES_REPORT_SERVICE => new GenerateReportMessage(service, scheduledAt)
      // An unknown service throws here, before logging or enqueueing, so nothing is sent for it.
      case _ =>
        throw new RuntimeException("Unsupported core services scheduled job '%s' ".format(service))
    }
    debug("sending message %s".format(service))
    Camel.enqueue(message)
  }
}
