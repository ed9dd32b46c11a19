/*
 * Maps a row of oats_submission_versions to a Hibernate entity holding an OATS file's generation
 * details, transmission status and fore status, and its companion supplies Crud operations; under
 * SINGLE_TABLE inheritance, subclasses share this table and are told apart by the type column,
 * where this class writes "OatsSubmission".
 */
package com.meltatia.model.oats

import com.meltatia.model.LObjectExtended
import com.meltatia.model.enums.OatsSubmissionStatus
import com.meltatia.model.hibernate.Crud
import java.sql.Date
import javax.persistence._
import org.hibernate.annotations.Type
import org.joda.time.DateTime
import scala.beans.BeanProperty

/**
 * Tracks the filing of an OATS file.
 */
@Entity
@Table(name = "oats_submission_versions")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue("OatsSubmission")
class OatsSubmissionVersion extends LObjectExtended {
  @Column(name = "fore_id")
  @BeanProperty
  var foreId: String = null
  
  @Column(name = "generation_date")
  @BeanProperty
  var generationDate:Date = null

  /**
   * Stored as the enum constant's name, so renaming a constant leaves existing rows unmatched; new
   * objects start as unknown.
   */
  @Column(name = "transmission_status")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var transmissionStatus: OatsSubmissionStatus = OatsSubmissionStatus.unknown
  
  @Column(name = "oats_file_content_id")
  @BeanProperty
  var oatsFileContentId: String = null
  
  @Column(name = "filename")
  @BeanProperty
  var filename: String = null

  /**
   * Read through a custom Hibernate type as Option[Long], which stays None until a count is set.
   */
  @Column(name = "record_count")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var recordCount: Option[Long] = None
  
  @Column(name = "fore_status")
  @BeanProperty
  var foreStatus: String = null

  /**
   * Held as a Joda DateTime through a custom type, unlike generationDate, which is a
   * java.sql.Date.
   */
  @Column(name = "fore_received_timestamp")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var foreReceivedTimestamp: DateTime = null
  
  @Column(name = "fore_validated_timestamp")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var foreValidatedTimestamp: DateTime = null
  
  @Column(name = "version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var version: Option[Long] = None
}

object OatsSubmissionVersion extends Crud[OatsSubmissionVersion]
