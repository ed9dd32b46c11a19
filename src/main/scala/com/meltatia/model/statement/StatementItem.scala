/*
 * Maps rows of statement_items to a Hibernate entity whose subclasses share that single table. The
 * type column tells the kinds apart. Each item points to its Statement and may point to a parent
 * item through parent_id, so items form a tree. children and taxLotChildren read that same link
 * from the other side.
 */
package com.meltatia.model.statement

import javax.persistence._
import beans.BeanProperty
import org.joda.time.DateTime

import com.meltatia.model.hibernate.Crud
import org.hibernate.annotations.Where
import com.meltatia.util.{Money, Price, Shares}
import java.lang.String
import com.meltatia.model.LObject
import org.hibernate.annotations.Type
import com.meltatia.web.fieldtype.Text

/**
 * Every subclass row is stored in statement_items, and its type column holds the discriminator
 * value; base rows get "StatementItem".
 */
@Entity
@Table(name = "statement_items")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "StatementItem")
class StatementItem extends LObject {

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="customer_placed_at")
  @BeanProperty var customerPlacedAt: DateTime = null

  @Text
  @Column(name = "description")
  @BeanProperty var description: String = null

  /**
   * The Option fields default to None rather than null, so callers can match on them.
   */
  @Text
  @Column(name="dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty var dollarAmount: Option[Money] = None

  @Text
  @Column(name="share_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty var shareAmount: Option[Shares] = None

  @Text
  @Column(name="settled")
  @BeanProperty var settled: Boolean = _
  
  @Text
  @Column(name="price")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
  @BeanProperty var price: Option[Price] = None

  @Column(name="invoice_id")
  @BeanProperty var invoiceId: String = null;

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="settlement_date")
  @BeanProperty var settlementDate: DateTime = null

  @Text
  @Column(name="confirmation_number")
  @BeanProperty var confirmationNumber: String = null

  /**
   * Lazy fetch: the Statement is loaded only when first accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "statement_id")
  @BeanProperty var statement: Statement = null

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "parent_id")
  @BeanProperty var parent: StatementItem = null

  /**
   * mappedBy makes this the inverse side: parent_id is written from each child's parent field, so
   * adding to this set alone persists nothing. Only REFRESH cascades, so saves and deletes are not
   * passed on.
   */
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "parent")
  @BeanProperty var children:java.util.Set[StatementItem] = new java.util.HashSet[StatementItem]()

  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "parent", targetEntity = classOf[StatementItem])
  @Where(clause="type = 'TaxLotStatementItem'")
  @BeanProperty var taxLotChildren:java.util.Set[TaxLotStatementItem] = new java.util.HashSet[TaxLotStatementItem]()
}

object StatementItem extends Crud[StatementItem]
