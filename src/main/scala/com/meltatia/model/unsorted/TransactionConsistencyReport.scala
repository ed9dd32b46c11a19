/*
 * Stores a consistency report as a state string plus the set of items whose join column points
 * back to it.
 */
package com.meltatia.model.unsorted

import beans.BeanProperty
import com.meltatia.model.LObjectExtended
import javax.persistence._
import java.util.{Set, HashSet}
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "transaction_consistency_reports")
class TransactionConsistencyReport extends LObjectExtended {

  @BeanProperty
  @Column(name = "state")
  var state: String = _

  /**
   * This is the inverse side: the items' own join column records membership, so adding to this set
   * alone writes nothing, and only refresh cascades to the items.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "transactionConsistencyReport")
  var transactionConsistencyItems: Set[TransactionConsistencyItem] = new HashSet[TransactionConsistencyItem]()
}

object TransactionConsistencyReport extends Crud[TransactionConsistencyReport]
