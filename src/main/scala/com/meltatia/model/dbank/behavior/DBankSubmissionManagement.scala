/*
 * Moves a DBank submission through its status lifecycle, saving each change and recording it as a
 * transmission attempt. advanceStatusTo first calls verifyLegalStatusChange, which looks up
 * allowed targets in legalStatusChanges under the DBankReport key. An illegal move throws a
 * RuntimeException before anything is changed or saved. Classes mixing this in must supply the
 * submission member, whose status the check reads.
 */
package com.meltatia.model.dbank.behavior

import com.meltatia.util.Formatting
import com.meltatia.model.dbank.DBankReport
import com.meltatia.model.enums.DBankSubmissionStatus
import com.meltatia.util.logging.Logging
import com.meltatia.model.trans.TransmissionAttempt
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.dbank.DBankSubmission

object DBankSubmissionManagement {

}
/**
 * Encapsulates operations related to management of DBank submissions
 */
trait DBankSubmissionManagement  extends Logging with Formatting {

  /**
   * The submission whose current status is checked by status transitions
   */
  protected def submission: DBankSubmission

  /**
   * Helper method to move submission to a new state 
   */
  def advanceStatusTo(submission: DBankSubmission, status: DBankSubmissionStatus, log: String = null): Unit = {
    verifyLegalStatusChange(status)
    if (log != null) {
      // Only a non-null log overwrites the comment, passed through toMaxPrefix with 255, while the
      // attempt below keeps the full log.
      submission.comment = log toMaxPrefix 255
    }
    submission.submissionStatus = status
    submission.saveOrUpdate
    // Every call, even with a null log or an unchanged status, saves a new attempt linked back to
    // the submission.
    val attempt = new TransmissionAttempt
    attempt.log = log
    attempt.objectField = submission
    attempt.save
    submission.transmissionAttempts add attempt
  }

  /**
   * Enforce legal transitions of statuses
   */
  val legalStatusChanges = Map[Class[_], Map[DBankSubmissionStatus, List[DBankSubmissionStatus]]](
    classOf[DBankReport] -> Map(
      (DBankSubmissionStatus.INIT -> List(DBankSubmissionStatus.READY, DBankSubmissionStatus.SUBMISSION_APPLICATION_FAILED, DBankSubmissionStatus.COMPLETED_WITH_WARNING)),
      (DBankSubmissionStatus.READY -> List(DBankSubmissionStatus.SENT, DBankSubmissionStatus.SUBMISSION_APPLICATION_FAILED, DBankSubmissionStatus.SUBMISSION_SFTP_FAILED)),
      (DBankSubmissionStatus.SENT -> List(DBankSubmissionStatus.RECEIVED, DBankSubmissionStatus.RETRIEVING_APPLICATION_FAILED, DBankSubmissionStatus.RETRIEVING_SFTP_FAILED)),
      (DBankSubmissionStatus.RECEIVED -> List(DBankSubmissionStatus.RECEIVED, DBankSubmissionStatus.RETRIEVING_APPLICATION_FAILED, DBankSubmissionStatus.COMPLETED))))

  /**
   * Verifies the legality of moving from the current context's status
   * to a new status.
   */
  protected def verifyLegalStatusChange(newStatus: DBankSubmissionStatus) {
    val entityType = classOf[DBankReport]
    // Staying in the same status skips the check, so SENT -> SENT passes although SENT does not
    // list itself.
    if (this.submission.submissionStatus != newStatus) {
      val stateChanges = legalStatusChanges(entityType)
      // A current status with no entry, such as COMPLETED, permits no move at all.
      if (!stateChanges.contains(submission.submissionStatus)) {
        val gripe = "ERROR!  Illegal status transition for %s: %s -> %s".format(entityType.getCanonicalName(), submission.submissionStatus, newStatus)
        throw new RuntimeException(gripe)
      } else {
        val validStatus = stateChanges(submission.submissionStatus)
        // For example, READY -> COMPLETED fails here, and the message lists READY's three allowed
        // targets.
        if (!validStatus.contains(newStatus)) {
          val gripe = "ERROR!  Illegal status transition for %s: %s -> %s.  Valid states: %s".format(entityType.getCanonicalName(),
            submission.submissionStatus, newStatus, validStatus.map { _.toString() }.mkString(", "))
          throw new RuntimeException(gripe)
        }
      }
    }
  }
}
