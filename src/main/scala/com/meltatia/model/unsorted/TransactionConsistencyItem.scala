/*
 * Stores one entry of a transaction consistency report as a row, tying a transaction id and a
 * missing-from-replicate flag to its owning report.
 */
package com.meltatia.model.unsorted

import beans.BeanProperty
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "transaction_consistency_items")
class TransactionConsistencyItem extends LObjectExtended {

  @BeanProperty
  @Column(name = "transaction_id")
  var transactionId: String = _

  @BeanProperty
  @Column(name = "missing_from_replicate")
  var missingFromReplicate: Boolean = _

  /**
   * This is the owning side of the report's mappedBy collection, so this join column alone decides
   * which report the item belongs to.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "transaction_consistency_report_id")
  var transactionConsistencyReport: TransactionConsistencyReport = _
}

object TransactionConsistencyItem extends Crud[TransactionConsistencyItem]
