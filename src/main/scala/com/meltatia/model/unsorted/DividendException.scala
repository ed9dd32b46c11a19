/*
 * Maps dividend_exceptions rows as a Hibernate entity. Each row holds an optional share delta and
 * dollar amount with a comment, and lazy links to an invoice, a paid dividend and an admin user.
 * Its transactions are found through a creator_id column that is filtered by creator type.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.system_user.AdminUser
import com.meltatia.util.{Shares, Money}
import javax.persistence._
import com.meltatia.model.LObjectExtended
import beans.BeanProperty
import org.hibernate.annotations.Type
import scala.collection.JavaConversions._

@Entity
@Table(name="dividend_exceptions")
class DividendException extends LObjectExtended {

  @BeanProperty
  @Column(name="share_delta")
  @Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption")
  var shareDelta: Option[Shares] = None

  @BeanProperty
  @Column(name="comment")
  var comment: String = _

  @BeanProperty
  @Column(name="dollar_amount")
  @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption")
  var dollarAmount: Option[Money] = None

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "invoice_id")
  var invoice: Invoice = _;

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "paid_dividend_id")
  var paidDividend: PaidDividend = _;

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "admin_user_id")
  var adminUser: AdminUser = _;

  /**
   * The Where clause keeps only transactions whose creator_type is DividendException, and
   * ForeignKey none stops schema generation from tying creator_id to this table. Only REFRESH
   * cascades, so saving or deleting an exception leaves its transactions alone.
   */
  @BeanProperty
  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch = FetchType.LAZY, targetEntity=classOf[Transaction])
  @JoinColumn(name="creator_id")
  @org.hibernate.annotations.ForeignKey(name = "none")
  @org.hibernate.annotations.Where(clause = "creator_type = 'DividendException'")
  var transactions: java.util.Set[Transaction] = new java.util.HashSet[Transaction]();

}

object DividendException extends Crud[DividendException]
