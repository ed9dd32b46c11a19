package com.meltatia.model.trade

import com.meltatia.util._
import java.sql.Date
import com.meltatia.model.enums.Exchange
import org.hibernate.annotations.Type
import org.joda.time.DateTime
import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.model.invoice._
import com.meltatia.model.invoice.behavior.CsopTradeCreationService
import com.meltatia.model.trade.behavior.{TradeInfoManagement, TradeInfoFactory, TradeInfoFactoryImpl}
import com.meltatia.model.unsorted.behavior.TransactionManagement
import com.meltatia.model.adjustment.Adjustment
import finders.TradeInfoFinders
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.organization.Organization
import com.meltatia.model.olap.TradeFact

/**
 * Represents a trade in its various states--as an order, execution, or actual assignment in an account.
 * TradeInfo can be used for orders because it has all the details required for trades (fees, quantity, etc.).
 * The negative aspect of that reuse is that it carries more attributes than an order requires and lacks
 * any separate inheritance for a distinct Order class.
 */
@Entity
@Table(name = "trade_infos")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "TradeInfo")
class TradeInfo extends LObjectExtended with TransactionSource {
  @Column(name = "ticker")
  @BeanProperty var ticker: String = _

  /**
   * The target number of shares we wanted when the order was submitted for execution.
   */
  @Column(name = "shares") @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty var shares: Option[Shares] = None

  /**
   * The ideal price at which we wanted the trade executed.
   */
  @Column(name = "price") @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
  @BeanProperty var price: Option[Price] = None

  /**
   * The maximum dollar amount of the trade.
   * Can be used in place of shares when shares isn't known/appropriate.
   */
  @Column(name = "dollar_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption" )
  @BeanProperty var dollarAmount: Option[Money] = Some(Money.zero)

  @Column(name = "trade_identifier")
  @BeanProperty var tradeIdentifier: String = _

  /**
   * The various trade parameters.
   */
  @Lob @Column(name = "details")
  @BeanProperty var details: String = _

  /**
   * The number of shares that were actually executed.
   */
  @Column(name = "shares_executed") @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty var sharesExecuted: Option[Shares] = None

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "cutoff_at")
  @BeanProperty var cutoffAt: DateTime = _

  /**
   * @deprecated use settledAt instead
   */
  @Deprecated
  @Column(name = "settled_on")
  @BeanProperty var settledOn: Date = _

  /**
   * Replaces settledOn; new code should read and write this field.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "settled_at")
  @BeanProperty var settledAt: DateTime = _

  /**
   * SQL date with no time part, unlike the DateTime fields beside it.
   */
  @Column(name = "traded_on")
  @BeanProperty var tradedOn: Date = _

  /**
   * The per share price at which the trade was executed.
   */
  @Column(name = "closing_price") @Type( `type` = "com.meltatia.model.hibernate.PersistentPriceOption" )
  @BeanProperty var closingPrice: Option[Price] = None

  /**
   * The time at which we should try to execute the order.
   * We have to know both date and time, because an order placed on Tuesday for delivery on Friday
   * tells us nothing about time when we receive it on Friday.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "execution_scheduled_at")
  @BeanProperty var executionScheduledAt: DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "finalized_at")
  @BeanProperty var finalizedAt: DateTime = _

  /**
   * Plain string id rather than a mapped association, so nothing here checks that the order
   * exists.
   */
  @Column(name = "plan_investment_order_id")
  @BeanProperty var planInvestmentOrderId: String = _

  @Column(name = "lock_version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var lockVersion: Option[Long] = None

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "olap_dirty_since")
  @BeanProperty var olapDirtySince: DateTime = _

  @Column(name = "broker_fee_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption" )
  @BeanProperty var brokerFeeAmount: Option[Money] = None

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "split_handling_scheduled_at")
  @BeanProperty var splitHandlingScheduledAt: DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "in_flight_split_job_scheduled_at")
  @BeanProperty var inFlightSplitJobScheduledAt: DateTime = _

  /**
   * A denormalized reference - although participants have a reference to their organization,
   * this facilitates hard-links to the trade
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn( name="organization_id" )
  @BeanProperty var organization: Organization = _

  /**
   * Read-only mapping joined on this row's own id: Hibernate never inserts or updates the column
   * through this association, and only REFRESH cascades, so saving or deleting a trade never
   * writes the TradeFact.
   */
  @OneToOne( cascade= Array(CascadeType.REFRESH), fetch= FetchType.LAZY)
  @JoinColumn( name="id", updatable=false, insertable=false )
  @BeanProperty var tradeFact: TradeFact = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "oats_routed_at")
  @BeanProperty var oatsRoutedAt: DateTime = _

  @Column(name = "stock_quote_id")
  @BeanProperty var stockQuoteId: String = _

  /**
   * Stored by constant name, so renaming an Exchange constant breaks reading existing rows; new
   * trades default to Market.
   */
  @Column(name = "exchange")
  @Enumerated(EnumType.STRING)
  @BeanProperty var exchange: Exchange = Exchange.Market

  /**
   * Lazy, so reading it outside an open session can fail.
   */
  @ManyToOne(fetch= FetchType.LAZY)
  @JoinColumn( name="source_adjustment_id" )
  @BeanProperty var sourceAdjustment:Adjustment = _

  @Column(name = "trade_set_id")
  @BeanProperty var tradeSetId: String = _

  // -- TransactionSource interface methods --
  def txReload: TransactionSource = TradeInfo.find(id).get

  /**
   * Plain TradeInfo rows cannot produce transaction attributes; any type that feeds transactions
   * must override this, otherwise the call fails at runtime naming the concrete type.
   */
  def txAttributeList(): List[TxAttributes] = throw new UnsupportedOperationException("please implement txAttributeList for type, %s" format entityType.getSimpleName)

  /**
   * The trade itself is the originator of its transactions.
   */
  def txOriginator = this

  /**
   * Uses only the id, so printing a trade never triggers loading of its lazy associations.
   */
  override def toString() = "%s[id=%s]" format(entityType.getSimpleName, id)
}

object TradeInfo extends Crud[TradeInfo] with ActionProxyFactory {
  /**
   * Object acting as a factory for TradeInfos.
   */
  val factory: TradeInfoFactory = TradeInfo.proxy(new TradeInfoFactoryImpl)
  /**
   * Built once when the companion object is first initialized and shared by all callers.
   */
  val csopTradeCreationService = TradeInfo.proxy(new CsopTradeCreationService {})

  /**
   * Each conversion wraps the target in a fresh proxy, so no state or identity carries between two
   * calls on the same trade.
   */
  implicit def info2management(target: TradeInfo): TradeInfoManagement = proxy(new TradeInfoManagement {
    def tradeInfo = target
  })

  implicit def info2tx(target: TradeInfo): TransactionManagement = proxy(new TransactionManagement {
    def txSource = target
  })

  implicit def info2finder(target: TradeInfo): TradeInfoFinders = proxy(new TradeInfoFinders {
    def tradeInfo = target
  })
}
