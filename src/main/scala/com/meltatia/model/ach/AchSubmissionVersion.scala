package com.meltatia.model.ach

import com.meltatia.model._
import java.sql.Date
import javax.persistence._
import org.hibernate.annotations.Type
import beans.BeanProperty
import com.meltatia.model.hibernate._

/**
 * One row per version of an AchSubmission. The funding date and cutoff are held in this row's own
 * columns, not read through achSubmission.
 */
@Entity
@Table(name = "ach_submission_versions")
class AchSubmissionVersion extends LObjectExtended {

  /**
   * The plaintext NACHA contents that correspond to this version of the ACH submission
   */
  @Lob
  @Column(name = "nacha_contents")
  @BeanProperty
  var nachaContents: String = null

  /*
   * The NACHA contents after being encrypted by PGP
   */
  @Lob
  @Column(name = "pgp_encrypted_nacha_contents")
  @BeanProperty
  var pgpEncryptedNachaContents: String = null

  /*
   * The transmission status of this submission version
   */
  @Column(name = "transmission_status")
  @BeanProperty
  var transmissionStatus: String = null

  /**
   * The version number of this ACH submission version
   */
  @Column(name = "version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var version: Option[Long] = None

  /**
   * See AchSubmission.openMarketFundingDate
   */
  @Column(name = "open_market_funding_date")
  @BeanProperty
  var openMarketFundingDate: Date = null

  /**
   * See AchSubmission.cutoffAt
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "cutoff_at")
  @BeanProperty
  var cutoffAt: org.joda.time.DateTime = null

  /**
   * This side owns the ach_submission_id foreign key. Loaded lazily, so reading achSubmission
   * needs an open session.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  @BeanProperty
  var achSubmission: AchSubmission = null

}
object AchSubmissionVersion extends Crud[AchSubmissionVersion]
