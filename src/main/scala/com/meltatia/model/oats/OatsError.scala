package com.meltatia.model.oats

import com.meltatia.model.hibernate.Crud
import java.sql.Date
import com.meltatia.model.LObjectExtended
import javax.persistence.Entity
import javax.persistence.Table
import javax.persistence.Inheritance
import javax.persistence.InheritanceType
import javax.persistence.DiscriminatorColumn
import javax.persistence.DiscriminatorType
import javax.persistence.DiscriminatorValue
import javax.persistence.Column
import org.hibernate.annotations.Type
import java.lang.String
import scala.beans.BeanProperty
import javax.persistence.ManyToOne
import javax.persistence.JoinColumn
import javax.persistence.FetchType
import com.meltatia.action.ActionProxyFactory

/**
 * All OATS error rows live in oats_errors, one table for the whole hierarchy. The "type" column
 * tells Hibernate which class to load, and rows of this base class hold "OatsError". Changing that
 * value would leave existing rows with no matching class. Each subclass needs its own distinct
 * DiscriminatorValue.
 */
@Entity
@Table( name = "oats_errors" )
@Inheritance( strategy = InheritanceType.SINGLE_TABLE )
@DiscriminatorColumn( name = "type", discriminatorType = DiscriminatorType.STRING )
@DiscriminatorValue( value = "OatsError" )
class OatsError extends LObjectExtended {

  // parent submission
  @ManyToOne( fetch = FetchType.LAZY )
  @JoinColumn( name = "oats_submission_id" )
  @BeanProperty var oatsSubmission: OatsSubmission = null

  // FORE ID
  @Column( name = "fore_id" )
  @BeanProperty var foreId: String = null

  // generation date
  @Column( name = "generation_date" )
  @BeanProperty var generationDate: Date = null

  // ID of the OATS file content
  @Column( name = "oats_file_content_id" )
  @BeanProperty var oatsFileContentId: String = null

  // name of uploaded file
  @Column( name = "filename" )
  @BeanProperty var filename: String = null

  // type of exception
  @Column( name = "exception_type_code" )
  @BeanProperty var exceptionTypeCode: String = null

  // error code
  @Column( name = "exception_code" )
  @BeanProperty var exceptionCode: String = null

  // description of error message
  @Column( name = "exception_code_description" )
  @BeanProperty var exceptionCodeDescription: String = null

  // the code for the record type on which the error was found
  @Column( name = "record_type_code" )
  @BeanProperty var recordTypeCode: String = null

  // the sequence number on the record where the error was found
  @Column( name = "sequence_number" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption" )
  @BeanProperty var sequenceNumber: Option[Long] = None

  // record count
  @Column( name = "record_count" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption" )
  @BeanProperty var recordCount: Option[Long] = None
}

/**
 * The companion mixes in Crud typed to OatsError, so callers reach those operations through
 * OatsError itself.
 */
object OatsError extends Crud[OatsError] with ActionProxyFactory
