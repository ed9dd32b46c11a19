/*
 * Stores one attempt at an AchSubmission as an entity row in the ach_submission_attempts table,
 * with its text log and the submission it belongs to.
 */
package com.meltatia.model.ach

import com.meltatia.model._
import javax.persistence._
import beans.BeanProperty
import com.meltatia.model.hibernate._

@Entity
@Table(name = "ach_submission_attempts")
class AchSubmissionAttempt extends LObjectExtended {

  @Lob
  @Column(name = "log")
  @BeanProperty
  var log: String = null

  /**
   * Loaded lazily, so it is read from the database only when first accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  @BeanProperty
  var achSubmission: AchSubmission = null

}
object AchSubmissionAttempt extends Crud[AchSubmissionAttempt]
