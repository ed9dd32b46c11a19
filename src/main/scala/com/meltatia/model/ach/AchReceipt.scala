/*
 * Hibernate entity for the ach_receipts table, holding debit, credit and count totals with
 * rejected counterparts, two timestamps, a file name, the file contents in decrypted and encrypted
 * text columns, a received flag and a lazy link to an AchSubmission. Fields are mutable JavaBean
 * properties so Hibernate can read and populate them, and the companion object extends Crud typed
 * to this entity.
 */
package com.meltatia.model.ach

import com.meltatia.util.Money
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import javax.persistence._
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import org.joda.time.DateTime

@Entity
@Table(name = "ach_receipts")
class AchReceipt extends LObjectExtended {
  @Column(name = "amount_debit")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty var amountDebit: Option[Money] = None

  @Column(name = "amount_credit")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty var amountCredit: Option[Money] = None

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "recorded_at")
  @BeanProperty var recordedAt: DateTime = _

  @Lob
  @Column(name = "decrypted_file_contents")
  @BeanProperty var decryptedFileContents: String = _

  @Column(name = "filename")
  @BeanProperty var filename: String = _

  @Lob
  @Column(name = "encrypted_file_contents")
  @BeanProperty var encryptedFileContents: String = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "creation_datetime")
  @BeanProperty var creationDatetime: DateTime = _

  @Column(name = "number_total")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var numberTotal: Option[Long] = None

  @Column(name = "rejected_amount_debit")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty var rejectedAmountDebit: Option[Money] = None

  @Column(name = "rejected_amount_credit")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty var rejectedAmountCredit: Option[Money] = None

  @Column(name = "rejected_number_total")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var rejectedNumberTotal: Option[Long] = None

  /**
   * New instances start as not received.
   */
  @Column(name = "status_received")
  @BeanProperty var statusReceived: Boolean = false

  /**
   * LAZY loads the submission on first access, which needs an open session; touching it after the
   * session closes can throw.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  @BeanProperty var achSubmission: AchSubmission = _
}

object AchReceipt extends Crud[AchReceipt]
