/*
 * Defines scheduled core-service messages: each case class carries a scheduled time, names the
 * Camel SEDA endpoint it is routed to, and serializes its payload through Jsonable. The shared
 * base class supplies delivery defaults and a fresh id for each instance. Most messages wrap their
 * time in CoreServiceParams, so their consumers read one payload shape.
 */
package com.meltatia.queue.camel

import com.meltatia.util.{ IdFactory, Jsonable }
import com.meltatia.queue.message.MDMessage

import org.joda.time.DateTime

/**
 * Shared JSON payload for the time-only messages; it carries just the scheduled time, not the
 * message id or reliability flag.
 */
case class CoreServiceParams(scheduledTimeAt : DateTime)

/**
 * Payload for report messages, pairing the report type string with its scheduled time.
 */
case class CronReportCriteria(reportTypeStr: String, scheduledTimeAt : DateTime)

/**
 * The id default is evaluated on every construction, so each message gets its own id. No subclass
 * passes arguments, so reliable stays true and pid stays empty. Subclass case-class equality
 * compares only their own parameters, so two messages with the same time are equal even when their
 * ids differ.
 */
abstract class CoreServicesMessage(
  val reliable: Boolean = true,
  val pid: Option[String] = None,
  val id: String = IdFactory.generateId) extends MDMessage {
  /** Default camel endpoint for core service messages. **/
  def camelEndPoint: String = "seda:trade_services"
}

////////// FundingService Message //////////////////
case class FundingServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  /**
   * Replaces the base trade_services endpoint with a dedicated SEDA queue; each message below
   * follows the same pattern.
   */
  override def camelEndPoint = "seda:funding"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// CreditCardProcessingService //////////////////
case class CreditCardProcessingServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:process_credit_cards"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// CreditCardSettlementService //////////////////
case class CreditCardSettlementServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:settle_credit_cards"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// CreateMonthlyBuysService //////////////////
case class CreateMonthlyBuysServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:create_monthly_buys"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

case class CreateCsopTradeServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:create_csop_trade"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// BuyOrderSettleService //////////////////
case class BuyOrderSettlementServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:buy_order_settlement"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// SellOrderSettleService //////////////////
case class SellOrderSettlementServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:sell_order_settlement"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

case class CashWithdrawCompletionServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:cash_withdraw_completion"
  override def toJson = Jsonable.marshall(CoreServiceParams(scheduledTimeAt))
}

////////// IpoOfferStateMonitorService Message //////////////////
case class IpoOfferStateMonitorServiceMessage(scheduledTimeAt: DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:ipo_offer_state_monitor"
  override def toJson = Jsonable.marshall("happy")
}

/**
 * Its second parameter is named scheduledAt, but it fills the same scheduled-time field that
 * CronReportCriteria sends.
 */
case class GenerateReportMessage(reportTypeStr: String, scheduledAt : DateTime) extends CoreServicesMessage {
  override def camelEndPoint = "seda:generate_report"
  override def toJson = Jsonable.marshall(new com.meltatia.queue.camel.CronReportCriteria(reportTypeStr, scheduledAt))
}
