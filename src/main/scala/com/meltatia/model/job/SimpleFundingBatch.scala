/*
 * Persists one funding batch row with its state, lazily loaded ACH submission, lock version and
 * effective time; the companion object extends Crud for this type.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.LObjectExtended
import com.meltatia.model.ach.AchSubmission
import scala.beans.BeanProperty
import com.meltatia.model.enums.FundingBatchState
import org.joda.time.DateTime
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.Crud

/**
 * Subclasses share this table under single-table inheritance, and the type column tells rows
 * apart, holding SimpleFundingBatch for this base class.
 */
@Entity
@Table(name = "simple_funding_batches")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("SimpleFundingBatch")
class SimpleFundingBatch extends LObjectExtended {

  /**
   * Stored by enum name, so reordering FundingBatchState constants keeps old rows readable.
   */
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var state: FundingBatchState = FundingBatchState.unknown

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  @BeanProperty
  var achSubmission: AchSubmission = _

  @Column(name="lock_version")
  @BeanProperty
  var lockVersion: Long = _

  @Column(name = "effective_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var effectiveAt: DateTime = _
}

object SimpleFundingBatch extends Crud[SimpleFundingBatch]
