/*
 * Maps each row of the trade_facts table to a JPA entity used as a fact in an OLAP-style model.
 * Trade amounts are optional values persisted through custom Hibernate user types. Lazy
 * many-to-one links join each fact to organization, date and trade-info records. All fields are
 * mutable and start unset, so a caller or the persistence layer fills them before a save. The
 * companion object ties Crud to this entity type.
 */
package com.meltatia.model.olap

import beans.BeanProperty
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.util.{Price, Shares, Money}

import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "trade_facts")
class TradeFact extends com.meltatia.model.LObjectExtended {
  /**
   * Starts as null and is stored unchanged in trade_type, with no check on its content.
   */
  @Column(name = "trade_type")
  @BeanProperty
  var tradeType: String = _

  /**
   * The amount fields default to None rather than null, so an unrecorded value is None; the named
   * user type converts between the Option and the column.
   */
  @Column(name = "shares_requested_to_sell")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var sharesRequestedToSell: Option[Shares] = None

  /**
   * The property and column names keep their spelling as written, and the bean accessors are
   * generated from the property name, so a rename changes both.
   */
  @Column(name = "customer_puchase_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var customerPuchaseDollarAmount: Option[Money] = None

  @Column(name = "shares_executed")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var sharesExecuted: Option[Shares] = None

  @Column(name = "price")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
  @BeanProperty
  var price: Option[Price] = None

  @Column(name = "dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var dollarAmount: Option[Money] = None

  @Column(name = "broker_fee_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var brokerFeeAmount: Option[Money] = None

  @Column(name = "plan_investment_shares")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var planInvestmentShares: Option[Shares] = None

  @Column(name = "plan_investment_dollars")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var planInvestmentDollars: Option[Money] = None

  @Column(name = "dividend_actual_broker_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var dividendActualBrokerDollarAmount: Option[Money] = None

  @Column(name = "broker_transfer_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var brokerTransferDollarAmount: Option[Money] = None

  /**
   * LAZY fetch loads the organization only when it is first accessed, so accessing it after the
   * Hibernate session has closed can throw.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty
  var organization: OrganizationDimension = _

  /**
   * Four fields reference DateDimension, each through its own join column, so a single fact can
   * point at up to four different date rows.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "date_id")
  @BeanProperty
  var date: DateDimension = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "trade_date_id")
  @BeanProperty
  var tradeDate: DateDimension = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "settlement_date_id")
  @BeanProperty
  var settlementDate: DateDimension = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "cleared_date_id")
  @BeanProperty
  var clearedDate: DateDimension = _

  /**
   * Links out of the olap package to the trade model's TradeInfo entity, also loaded lazily.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "trade_info_id")
  @BeanProperty
  var tradeInfo: com.meltatia.model.trade.TradeInfo = _

  /**
   * Joda DateTime values go through the PersistentDateTime user type; unlike the Option fields,
   * they stay null when unset.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "oats_routed_at")
  @BeanProperty
  var oatsRoutedAt: org.joda.time.DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "oats_created_at")
  @BeanProperty
  var oatsCreatedAt: org.joda.time.DateTime = _

  @Column(name = "order_report_id")
  @BeanProperty
  var orderReportId: String = _

  @Column(name = "route_report_id")
  @BeanProperty
  var routeReportId: String = _
}

/**
 * The companion object extends Crud typed to TradeFact.
 */
object TradeFact extends Crud[TradeFact]
