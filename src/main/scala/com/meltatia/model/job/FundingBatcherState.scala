/*
 * Maps rows of funding_batcher_states, a standalone table with no inheritance. Each row holds a
 * working date, a cutoff-day flag, flush-mode start and finish times, a reserved-until time, a
 * lock_version and a batch type string.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import java.sql.Date
import org.hibernate.annotations.Type
import org.joda.time.DateTime

import scala.beans.BeanProperty

@Entity
@Table(name = "funding_batcher_states")
class FundingBatcherState() extends LObjectExtended {

  /**
   * java.sql.Date maps directly as a date-only column, with no custom type.
   */
  @Column(name = "working_date")
  @BeanProperty
  var workingDate: Date = _

  /**
   * Starts as false because of the `_` default on a Boolean.
   */
  @Column(name = "cutoff_day")
  @BeanProperty
  var cutoffDay: Boolean = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "flush_mode_started_at")
  @BeanProperty
  var flushModeStartedAt: DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "flush_mode_finished_at")
  @BeanProperty
  var flushModeFinishedAt: DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "reserved_until")
  @BeanProperty
  var reservedUntil: DateTime = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @Column(name = "lock_version")
  @BeanProperty
  var lockVersion: Option[Long] = None

  /**
   * A plain string with no tie to the funding_batches discriminator.
   */
  @BeanProperty
  @Column(name = "batch_type")
  var batchType: String = _

}

object FundingBatcherState extends Crud[FundingBatcherState]
