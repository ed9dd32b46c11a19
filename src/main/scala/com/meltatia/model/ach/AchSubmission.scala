/*
 * Maps an ACH submission to the ach_submissions table. It stores NACHA contents through an
 * encrypting user type, a PGP-encrypted copy as text, a transmission status, a funding date and a
 * cutoff time. It also holds lazy links to fund requests, funding batches, attempts and a receipt.
 * The companion supplies CRUD, a proxied factory service and proxied finders.
 */
package com.meltatia.model.ach

import javax.persistence._
import org.hibernate.annotations.{ Type }
import scala.beans.{ BeanProperty }
import org.joda.time.DateTime
import java.sql.{ Date => SDate }
import com.meltatia.model.hibernate.{ Crud, EncryptedField }
import com.meltatia.model.enums.AchSubmissionStatus
import com.meltatia.model.{ LObjectExtended }
import java.util.HashSet
import com.meltatia.model.invoice.finder.{ AchSubmissionFinders }
import com.meltatia.model.job.FundingBatch
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.ach.behavior.AchSubmissionFactory

@Entity
@Table(name = "ach_submissions")
class AchSubmission extends LObjectExtended {
  @Lob
  @Column(name = "nacha_contents", length = 16777215)
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty
  var nachaContents: EncryptedField = null

  @Lob
  @Column(name = "pgp_encrypted_nacha_contents")
  @BeanProperty
  var pgpEncryptedNachaContents: String = null

  @Column(name = "transmission_status")
  @Enumerated(value = EnumType.STRING)
  @BeanProperty
  var transmissionStatus: AchSubmissionStatus = null

  @Column(name = "version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var version: Option[Long] = None

  @Column(name = "open_market_funding_date")
  @BeanProperty
  var openMarketFundingDate: SDate = null

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "cutoff_at")
  @BeanProperty
  var cutoffAt: DateTime = null

  /**
   * mappedBy makes FundRequest own the foreign key, so editing this set alone persists nothing.
   */
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "achSubmission")
  @BeanProperty
  var fundRequests: java.util.Set[FundRequest] = new HashSet[FundRequest]()

  /**
   * Without mappedBy this side owns the link, written to ach_submission_id on the batch rows.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  var fundingBatches: java.util.Set[FundingBatch] = new HashSet[FundingBatch]()

  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "achSubmission")
  @BeanProperty
  var achSubmissionAttempts: java.util.Set[AchSubmissionAttempt] = new HashSet[AchSubmissionAttempt]()
  
  /**
   * Joined on this row's own id with insert and update off, so the receipt shares the submission's
   * key and is read-only here.
   */
  @BeanProperty
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name = "id", updatable = false, insertable = false)
  var achReceipt: AchReceipt = null
  
}

object AchSubmission extends Crud[AchSubmission] with ActionProxyFactory {
  val service = proxy(new AchSubmissionFactory {})
  /**
   * Implicit scope of the companion lets finder methods be called directly on any AchSubmission.
   */
  implicit def achSubmission2finders(target: AchSubmission) = proxy(new AchSubmissionFinders { def achSubmission = target })
}
