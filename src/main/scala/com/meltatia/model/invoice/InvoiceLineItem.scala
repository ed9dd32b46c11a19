/*
 * Maps invoice line items onto the single-table "invoice_line_items" hierarchy, where the "type"
 * column tells subclasses apart. The companion object supplies Crud lookups and implicit
 * conversions that pass a line item through proxy as TransactionManagement or
 * InvoiceLineItemManagement behaviour. The class fulfils TransactionSource by reloading itself by
 * id and by reaching its organization and originator through its invoice, so those calls need
 * invoice to be set.
 */
package com.meltatia.model.invoice

import behavior.InvoiceLineItemManagement
import com.meltatia.model.system_user.AdminUser
import com.meltatia.util.{Shares, Money}
import javax.persistence._
import org.hibernate.annotations.{Type, Columns}
import scala.beans.{BeanProperty}
import com.meltatia.action.ActionProxyFactory
import java.util.{Set=>JSet, HashSet=>JHashSet}
import com.meltatia.model.hibernate.{Crud, Polymorph}
import com.meltatia.model.LObjectExtended
import com.meltatia.model.unsorted.TaxLotConnection
import com.meltatia.model.unsorted.behavior.{TransactionManagement}
import com.meltatia.model.organization.Organization

object InvoiceLineItem extends Crud[InvoiceLineItem] with ActionProxyFactory {

  /**
   * The import of InvoiceLineItem._ below brings these conversions into the class's scope, so a
   * line item can be used wherever either behaviour trait is expected.
   */
  implicit def lineItem2transaction(target: InvoiceLineItem): TransactionManagement = proxy(
    new TransactionManagement {
      def txSource = target
    }
  )

  implicit def lineItem2management(target: InvoiceLineItem): InvoiceLineItemManagement = proxy(
    new InvoiceLineItemManagement {
      def invoiceLineItem = target
    }
  )
}

import InvoiceLineItem._

@Entity
@Table(name = "invoice_line_items")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
class InvoiceLineItem extends LObjectExtended with TransactionSource {
  /**
   * Optional amounts go through custom Option-aware Hibernate types and start as None, so an unset
   * value is None, not null.
   */
  @BeanProperty @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption") var amount:Option[Money] = None
  @BeanProperty @Column(name="share_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var shareAmount:Option[Shares] = None
  @BeanProperty var comment:String = null
  @BeanProperty @Column(name="user_requested_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption") var userRequestedAmount:Option[Money] = None
  @BeanProperty var reversed: Boolean = false
  @BeanProperty @Column(name="post_split_share_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var postSplitShareAmount:Option[Shares] = None
  @BeanProperty @Column(name="pre_split_share_amount") @Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var preSplitShareAmount:Option[Shares] = None
  @BeanProperty @Column(name="custom_plan") var customPlan:Boolean = false
  @BeanProperty var gift:Boolean = false

  /**
   * Only REFRESH cascades, so connections added to this set must be persisted on their own; the
   * empty HashSet keeps a new item's set non-null.
   */
  @BeanProperty
  @OneToMany(cascade=Array[CascadeType]{CascadeType.REFRESH}, fetch = FetchType.LAZY, targetEntity = classOf[TaxLotConnection])
  var taxLotConnections:JSet[TaxLotConnection] = new JHashSet[TaxLotConnection]()

  @BeanProperty
  @OneToMany(cascade=Array[CascadeType]{CascadeType.REFRESH}, fetch = FetchType.LAZY, targetEntity = classOf[TaxLotConnection])
  var unfinalizedTaxLotConnections:JSet[TaxLotConnection] = new JHashSet[TaxLotConnection]()

  /**
   * reversedBy and reversalOf hold the admin and the line item tied to a reversal.
   */
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name="reversed_by_id") var reversedBy:AdminUser = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name="reversal_of_id") var reversalOf:InvoiceLineItem = null

  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name="invoice_id") var invoice:Invoice = null
  // The payer spans two columns, an id and a type name, through PolymorphUserType, so it can point
  // at different entity kinds.
  @BeanProperty @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns=Array(new Column(name="payer_id"), new Column(name="payer_type"))) var payer:Polymorph = new Polymorph()
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name="original_line_item_id") var originalLineItem:InvoiceLineItem = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name="replaced_line_item_id") var replacedLineItem:InvoiceLineItem = null

  /**
   * find returns an Option, so .get throws NoSuchElementException if the row no longer exists.
   */
  def txReload:TransactionSource = find(this.id).get

  /**
   * Throws NullPointerException while invoice is still null, its default.
   */
  def organization:Organization = this.invoice.organization

  def txOriginator:Invoice = this.invoice

  // Not implemented for line items; always throws.
  def txAttributeList():List[TxAttributes] = { throw new UnsupportedOperationException("txAttributeList not implemented for %s".format(this.entityType.getSimpleName)) }
}
