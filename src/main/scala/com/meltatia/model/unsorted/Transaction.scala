package com.meltatia.model.unsorted

import javax.persistence._
import org.hibernate.annotations.{Entity => HEntity, Type, Columns}
import org.joda.time.DateTime
import com.meltatia.util._
import com.meltatia.model.unsorted.behavior._
import com.meltatia.model.hibernate.{Crud, Polymorph}
import scala.beans.BeanProperty
import com.meltatia.model.organization._
import com.meltatia.model.enums.TransactionMarker
import com.meltatia.model.LObjectExtended
import org.hibernate.criterion.Restrictions
import com.meltatia.action.ActionProxyFactory

/**
 * Dynamic insert and update make Hibernate write only non-null columns on insert and changed
 * columns on update.
 */
@Entity
@Table(name = "transactions")
@HEntity(dynamicInsert = true, dynamicUpdate = true)
class Transaction extends LObjectExtended {

  @BeanProperty @Column(name = "share_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption") var shareAmount: Option[Shares] = None

  @BeanProperty @Column(name = "dollar_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption") var dollarAmount: Option[Money] = None

  // optional notes on the transaction
  @BeanProperty var comment: String = null

  /* opaque identifier linking dependent transactions: transactions with the same
   * non-null value belong together, null values have no known relationship.
   */
  @BeanProperty @Column(name = "pair_id") var pairId: String = null

  /**
   * Stored by constant name, so renaming a TransactionMarker value orphans existing rows while
   * reordering is harmless.
   */
  @BeanProperty
  @Enumerated(EnumType.STRING)
  var marker: TransactionMarker = TransactionMarker.unknown

  // the time that the transaction completed
  @BeanProperty @Column(name = "effective_time") @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime") var effectiveTime: DateTime = null

  @BeanProperty var reversed: Boolean = false // is this transaction reversed?

  /**
   * Loaded lazily; reading its fields needs an open session.
   */
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "organization_id") var organization: Organization = null

  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns = Array(new Column(name = "account_id"), new Column(name = "account_type"))) var account: Polymorph = null

  // the creator of the transaction. this may be null
  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType") @Columns(columns = Array(new Column(name = "creator_id"), new Column(name = "creator_type")))
  var creator: Polymorph = null

  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "stock_quote_id") var stockQuote: StockQuote = null
  // the transaction this one reverses, if any
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "reversal_of_id") var reversalOf: Transaction = null

  @BeanProperty @Column(name = "deleted_at") @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime") var deletedAt: DateTime = null
}

object Transaction extends Crud[Transaction] with ActionProxyFactory {

  // exposes the finder behaviour through an action proxy
  implicit def transaction2finders(target: Transaction): TransactionFinders = proxy(new TransactionFinders {
    // Each proxy wraps the given instance, so finders work on that transaction.
    def transaction = target
  })

  // criteria that leaves out transactions marked as deleted
  def filterDeletedTxCriteria = {
    val ret = criteria()
    // Any non-null deletedAt counts as deleted, whatever its time.
    ret.add(Restrictions.isNull("deletedAt"))
    ret
  }
}
