/*
 * Maps the invoices table as the root of a Hibernate single-table hierarchy, where the type column
 * tells each row's entity class apart and this class writes "Invoice". The class holds persisted
 * columns and lazy associations to line items, fund requests, trade infos and state changes.
 * Behavior lives in traits that the companion reaches through implicit conversions, each wrapping
 * the invoice in a trait instance passed through proxy. The companion also serves as the Crud
 * repository and holds a proxied service. invoiceAction and summaryGenerator throw unless an
 * entity class overrides them.
 */
package com.meltatia.model.invoice

import scala.collection.JavaConversions._

import javax.persistence._
import java.util.HashSet
import scala.beans.BeanProperty

import org.joda.time.DateTime

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.organization.Organization
import com.meltatia.model.trade.OrderTradeInfo
import com.meltatia.model.olap.InvoiceStateChange
import com.meltatia.model.aip.AipSchedule
import com.meltatia.model.enums.InvoiceState
import org.hibernate.annotations.{Columns, Type, Where}
import javax.persistence.DiscriminatorType
import com.meltatia.model.unsorted.{AnnouncedCorporateAction, CreditCardResponse}
import com.meltatia.model.ach.FundRequest
import com.meltatia.model.{LObjectExtended, LObjectTools}
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.invoice.behavior._
import com.meltatia.model.invoice.finder.InvoiceFinders
import com.meltatia.action.ActionProxyFactory
import com.meltatia.util.Money

/**
 * Every class mapped into this hierarchy shares the one invoices table, so its own columns must be
 * nullable for rows of other types.
 */
@Entity
@Table(name = "invoices")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type",discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue(value="Invoice")
class Invoice extends LObjectExtended {
  @BeanProperty @Column(name="offer_id") var offerId:String = _
  @BeanProperty @ManyToOne(fetch= FetchType.LAZY) @JoinColumn(name="aip_schedule_id") var aipSchedule:AipSchedule = _
  /**
   * New instances start in InvoiceState.initial. The enum is stored by constant name, so renaming
   * a constant leaves existing rows unreadable.
   */
  @BeanProperty @Column(name="state") @Enumerated(EnumType.STRING) var state: InvoiceState = InvoiceState.initial
  @BeanProperty @Column(name="funded_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var fundedAt:DateTime = _
  @BeanProperty @Column(name="executed_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var executedAt:DateTime = _
  @BeanProperty @Column(name="ipaddr") var ipaddr:String = _
  @BeanProperty @Column(name="open_market") var openMarket:Boolean = false
  @BeanProperty @Column(name="rejected_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var rejectedAt:DateTime = _
  @BeanProperty @Column(name="discount_id") var discountId:String = _
  @BeanProperty @Column(name="paid_dividend_id") var paidDividendId:String = _
  /**
   * Uses a custom Money user type with an Option wrapper, and starts as None until a total is set.
   */
  @BeanProperty @Column(name="total_dollar_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption") var totalDollarAmount:Option[Money] = None
  @BeanProperty @Column(name="total_discount_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption")var  totalDiscountAmount:Option[Money] = None
  @BeanProperty @Column(name="prefill_batch_id") var prefillBatchId:String = _
  @BeanProperty @Column(name="confirmation_sent") var confirmationSent:Boolean = false
  @BeanProperty @Column(name="failure_reason") var failureReason:String = _
  @BeanProperty @Column(name="customer_placed_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var customerPlacedAt:DateTime = _
  @BeanProperty @Column(name="replacement_order_effective_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var replacementOrderEffectiveAt:DateTime = _
  @BeanProperty @Column(name="corporate_action_paid_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var corporateActionPaidAt:DateTime = _

  @BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY, mappedBy="invoice") var allLineItems: java.util.Set[InvoiceLineItem] = new HashSet[InvoiceLineItem]()
  /**
   * Splits allLineItems on reversalOf, so each item falls into exactly one of lineItems or
   * reversedLineItems. For items A, B and C with C.reversalOf = A, lineItems is {A, B} and
   * reversedLineItems is {C}. Calling either loads the lazy collection, and JavaConversions turns
   * the Java set into a Scala one for filter.
   */
  def lineItems = allLineItems.filter(_.reversalOf == null)
  def reversedLineItems = allLineItems.filter(_.reversalOf != null)
  @BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY, mappedBy="invoice") var fundRequests: java.util.Set[FundRequest] = new HashSet[FundRequest]()
  /**
   * The join column is the invoice's own id and is neither inserted nor updated. This pairs the
   * invoice with the CreditCardResponse whose key equals that id, and the association never writes
   * the column.
   */
  @BeanProperty @OneToOne(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY) @JoinColumn(name="id",insertable=false,updatable=false) var latestSuccessCreditCardResponses:CreditCardResponse = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY )  @JoinColumn(name = "replacement_order_id")    var replacementOrder: Invoice = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY)  @JoinColumn(name = "announced_corporate_action_id") var announcedCorporateAction: AnnouncedCorporateAction = _

  @BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY, mappedBy="invoice") var invoiceStateChanges: java.util.Set[InvoiceStateChange] = new HashSet[InvoiceStateChange]()

  @BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY, mappedBy="invoice") var orderTradeInfos: java.util.Set[OrderTradeInfo] = new HashSet[OrderTradeInfo]()
  /**
   * Maps the same rows as orderTradeInfos, but Hibernate's Where clause keeps only those with
   * removed = 0. Both sides are mappedBy, so adding to either set does not persist the link from
   * here.
   */
  @BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch= FetchType.LAZY, mappedBy="invoice") @Where(clause="removed = 0") var activeOrderTradeInfos: java.util.Set[OrderTradeInfo] = new HashSet[OrderTradeInfo]()

  // Owner spans two columns, user_id and user_type, which the custom user type combines into a
  // Polymorph so the owner can be of more than one entity type.
  @BeanProperty @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns=Array(new Column(name="user_id"), new Column(name="user_type"))) var owner:Polymorph = _
  @BeanProperty @ManyToOne(fetch= FetchType.LAZY) @JoinColumn(name="rejected_by_admin_user_id") var rejectedByAdminUser:AdminUser = _

  // Stored the same way as owner, with the id and type split over two columns.
  @BeanProperty @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns=Array(new Column(name="payment_account_id"), new Column(name="payment_account_type"))) var paymentAccount:Polymorph = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "organization_id") var organization:Organization = _
    
  /**
   * Links to another invoice row through rejected_invoice_id and is loaded lazily.
   */
  @BeanProperty @ManyToOne(fetch= FetchType.LAZY) @JoinColumn(name="rejected_invoice_id") var rejectedInvoice:Invoice = _
  @BeanProperty @ManyToOne(fetch= FetchType.LAZY) @JoinColumn(name="source_invoice_id") var sourceInvoice:Invoice = _
  
  /**
   * Throws UnsupportedOperationException with the concrete class name from entityType, so any
   * entity class whose callers use this must override it.
   */
  def invoiceAction: String = throw new UnsupportedOperationException("please implement invoiceAction for %s".format(entityType.getSimpleName))
  def summaryGenerator:InvoiceSummaryGenerator = throw new UnsupportedOperationException("please implement summaryGenerator for %s".format(entityType.getSimpleName))
}

object Invoice extends Crud[Invoice] with ActionProxyFactory {
  
  /**
   * Each use builds a fresh anonymous trait instance. The early initializer sets invoice before
   * the trait body runs, and the instance is then wrapped by proxy. Because a new wrapper is made
   * on every conversion, state kept inside a trait does not carry over between calls.
   */
  implicit def order2fund(target:Invoice): FundManagement = proxy(new {val invoice = target} with FundManagement)
  implicit def order2lObject(target:Invoice): LObjectTools = proxy(new {val lObject = target} with LObjectTools)
  implicit def invoice2finders(target:Invoice): InvoiceFinders = proxy( new {val invoice = target} with InvoiceFinders)
  implicit def invoice2stateManagement(target:Invoice): InvoiceStateManagement = proxy( new {val invoice = target} with InvoiceStateManagement)
  implicit def order2lineItem(target: Invoice): LineItemManagement = proxy( new {val invoice  = target} with LineItemManagement)
  implicit def order2rejection(target:Invoice): InvoiceRejectionManagement = proxy(new {val invoice = target} with InvoiceRejectionManagement)

  /**
   * Created once, when the companion object is first initialized, and shared by every caller.
   */
  val service = proxy(new InvoiceService {})

}
