/*
 * Maps an adjustment record from the "adjustments" table and turns it into one ledger posting for
 * the transaction machinery. txAttributeList picks the debit and credit accounts from
 * adjustmentKind when it is set, and from the stored fromAccount and toAccount pairs when it is
 * not. The companion object adds Crud lookups, and implicit conversions wrap an Adjustment in
 * proxied TransactionManagement or AdjustmentExecutionManagement behaviour, so those methods can
 * be called directly on an instance.
 */
package com.meltatia.model.adjustment

import com.meltatia.model.system_user.behavior.AdjustmentExecutionManagement
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.{LObjectExtended}
import com.meltatia.model.unsorted.behavior.TransactionManagement
import com.meltatia.model.invoice.{Invoice, TxAttributes, TransactionSource}
import javax.persistence.{EnumType, Enumerated, CascadeType, OneToMany, FetchType, ManyToOne, Column, JoinColumn, Table}
import org.hibernate.annotations.{Columns, Type, Where}
import org.joda.time.DateTime
import scala.beans.BeanProperty
import com.meltatia.util.Money
import com.meltatia.util.Shares
import com.meltatia.util.DimensionlessValue._
import com.meltatia.model.hibernate.{Crud, Polymorph}
import com.meltatia.model.unsorted.{Transaction, TaxLotConnection}
import com.meltatia.model.account.DefaultAccountSource
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.enums.{CustomerAdjustmentKind, TransactionMarker}
import com.meltatia.model.organization.Organization
import com.meltatia.model.system_user.AdminUser
@javax.persistence.Entity
@Table(name = "adjustments")
class Adjustment extends LObjectExtended with TransactionSource {
  @BeanProperty @Column(name = "comment") var comment:String = _
  /**
   * Either amount may be absent; txAttributeList posts a missing amount as zero.
   */
  @BeanProperty @Column(name = "share_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption") var shareAmount:Option[Shares] = None
  @BeanProperty @Column(name = "dollar_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption") var dollarAmount:Option[Money] = None
  @BeanProperty @Column(name = "payment_info") var paymentInfo:String = _
  @BeanProperty @Column(name = "adjustment_kind") @Enumerated(EnumType.STRING) var adjustmentKind:CustomerAdjustmentKind = _
  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime") @Column(name = "olap_dirty_at") var olapDirtyAt:DateTime = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "admin_user_id") var adminUser:AdminUser = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "organization_id") var organization:Organization = _
  // Holds an id and a type name; txAttributeList reads the from and to pairs only when
  // adjustmentKind is null.
  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns = Array(new Column(name = "from_account_id"), new Column(name = "from_account_type"))) var fromAccount:Polymorph = new Polymorph()
  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns = Array(new Column(name = "to_account_id"), new Column(name = "to_account_type"))) var toAccount:Polymorph = new Polymorph()
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "adjustment_type_id") var adjustmentType:AdjustmentType = _

  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "adjustment_order_id") var adjustmentOrder:Invoice = _
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "source_order_id") var sourceOrder:Invoice = _

  /**
   * Loads the transactions whose creator_id is this adjustment's id, limited by the Where clause
   * to rows whose creator_type is 'Adjustment'.
   */
  @OneToMany(cascade=Array(CascadeType.REFRESH),fetch=FetchType.LAZY,targetEntity=classOf[Transaction]) @JoinColumn(name = "creator_id") @org.hibernate.annotations.ForeignKey(name = "none") @Where(clause = "creator_type = 'Adjustment'") @BeanProperty var transactions:java.util.Set[Transaction] = new java.util.HashSet[Transaction] ()

  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns = Array(new Column(name = "creator_id"), new Column(name = "creator_type"))) var creator:Polymorph = new Polymorph()
  /**
   * Loaded the same way as transactions, matching consumer_id and consumer_type instead.
   */
  @OneToMany(cascade=Array(CascadeType.REFRESH),fetch=FetchType.LAZY,targetEntity=classOf[TaxLotConnection]) @JoinColumn(name = "consumer_id") @org.hibernate.annotations.ForeignKey(name = "none") @Where(clause = "consumer_type = 'Adjustment'") @BeanProperty var taxLotConnections:java.util.Set[TaxLotConnection] = new java.util.HashSet[TaxLotConnection] ()
  @BeanProperty @Column(name = "trade_set_id") var tradeSetId:String = _

  /**
   * Reads this row again by id; Option.get throws NoSuchElementException if the row no longer
   * exists.
   */
  def txReload: TransactionSource = Adjustment.find(id).get

  def txAttributeList():List[TxAttributes] = {
    val amount = dollarAmount getOrElse( new Money(0) )
    val shares = shareAmount getOrElse( new Shares(0) )

    // Option turns a null adjustmentKind into None, so unset kinds fall through to the stored
    // account pair.
    val (accountToDebit,accountToCredit,marker) =  Option(adjustmentKind) match {
      // For example, a Credit of 50 dollars with no shares debits the write-off account and
      // credits cash, giving one TxAttributes of cash, write-off, CustomerCreditWriteOff, 50 and 0
      // shares.
      case Some(CustomerAdjustmentKind.Credit) =>
        ( AccountingUser.planInvestment.writeOffAccountSource ,
          AccountingUser.planInvestment.cashAccountSource ,
          TransactionMarker.CustomerCreditWriteOff)

      // A Debit posts the other way round, debiting cash and crediting the write-on account.
      case Some(CustomerAdjustmentKind.Debit) =>
        ( AccountingUser.planInvestment.cashAccountSource,
          AccountingUser.planInvestment.writeOnAccountSource,
          TransactionMarker.CustomerDebitReceived)

      // If kind is not set then use the from and to accounts
      case None =>
        ( new DefaultAccountSource(fromAccount.objectId,fromAccount.objectType),
          new DefaultAccountSource(toAccount.objectId,toAccount.objectType),
          TransactionMarker.Adjustment)
    }

    // the credited account is the source, the debited one the destination
    List(new TxAttributes ( accountToCredit, accountToDebit, marker, amount:Money, shares:Shares))
  }

  /**
   * The adjustment is its own originator.
   */
  def txOriginator: Adjustment = this
}

object Adjustment extends Crud[Adjustment] with ActionProxyFactory {
  /**
   * Lets TransactionManagement methods be called on an Adjustment; the proxied instance uses the
   * adjustment as its txSource.
   */
  implicit def adjustment2tx(target:Adjustment):TransactionManagement = proxy(new TransactionManagement {def txSource = target})
  /**
   * Lets AdjustmentExecutionManagement methods be called on an Adjustment through the same proxy
   * mechanism.
   */
  implicit def admin2adjustmentExecutionManager(target:Adjustment):AdjustmentExecutionManagement = proxy(new AdjustmentExecutionManagement {def adjustment = target})
}
