package com.meltatia.model.invoice

import behavior.InvoiceLineItemManagement
import com.meltatia.model.system_user.AdminUser
import com.meltatia.util.{Shares, Money}
import javax.persistence.{FetchType, ManyToOne, CascadeType, OneToMany, Inheritance, InheritanceType, Entity}
import scala.beans.{BeanProperty}
import com.meltatia.action.ActionProxyFactory
import java.util.{Set=>JSet, HashSet=>JHashSet}
import com.meltatia.model.hibernate.{Crud, Polymorph}
import com.meltatia.model.LObjectExtended
import com.meltatia.model.unsorted.TaxLotConnection
import com.meltatia.model.unsorted.behavior.{TransactionManagement}
import com.meltatia.model.organization.Organization

object InvoiceLineItem extends Crud[InvoiceLineItem] with ActionProxyFactory {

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
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
class InvoiceLineItem extends LObjectExtended with TransactionSource {
  @BeanProperty var amount:Option[Money] = None
  @BeanProperty var shareAmount:Option[Shares] = None
  @BeanProperty var comment:String = null
  @BeanProperty var userRequestedAmount:Option[Money] = None
  @BeanProperty var reversed: Boolean = false
  @BeanProperty var postSplitShareAmount:Option[Shares] = None
  @BeanProperty var preSplitShareAmount:Option[Shares] = None
  @BeanProperty var customPlan:Boolean = false
  @BeanProperty var gift:Boolean = false

  /**
   * Only REFRESH cascades, so saving or deleting a line item never saves or deletes its tax lot
   * connections; persist them separately.
   */
  @BeanProperty
  @OneToMany(cascade=Array[CascadeType]{CascadeType.REFRESH}, fetch = FetchType.LAZY, targetEntity = classOf[TaxLotConnection])
  var taxLotConnections:JSet[TaxLotConnection] = new JHashSet[TaxLotConnection]()

  @BeanProperty
  @OneToMany(cascade=Array[CascadeType]{CascadeType.REFRESH}, fetch = FetchType.LAZY, targetEntity = classOf[TaxLotConnection])
  var unfinalizedTaxLotConnections:JSet[TaxLotConnection] = new JHashSet[TaxLotConnection]()

  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var reversedBy:AdminUser = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var reversalOf:InvoiceLineItem = null

  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var invoice:Invoice = null
  @BeanProperty var payer:Polymorph = new Polymorph()
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var originalLineItem:InvoiceLineItem = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var replacedLineItem:InvoiceLineItem = null

  /**
   * Option.get throws NoSuchElementException when no row matches this id; the result is a freshly
   * loaded instance, not this object.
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
