/*
 * Looks up a normal user's Experian submissions and derives the date of the most recent one.
 */
package com.meltatia.model
package user
package accessor

import org.joda.time.DateTime
import com.meltatia.model.experian._

trait NormalUserAccountAdministration {
  def user: NormalUser

  def experianSubmissions: List[ExperianSubmission] = ExperianSubmission.findByHQL("from ExperianSubmission where user = :user", ("user", user))

  /**
   * Sorting by millis descending puts the newest first; no submissions gives None.
   */
  def lastExperianSubmissionDate: Option[DateTime] = experianSubmissions.map(_.createdAt).sortBy(_.getMillis).reverse.headOption
}
