/*
 * Maps rows of the oats_submissions table to a Hibernate entity using single-table inheritance,
 * where the string type column picks the class, and pairs it with a companion object that supplies
 * CRUD operations.
 */
package com.meltatia.model.oats

import java.sql.Date
import javax.persistence._

import org.hibernate.annotations.Type
import org.joda.time._

import scala.beans.BeanProperty

import com.meltatia.model.hibernate._
import com.meltatia.model.enums._
import com.meltatia.model._

import com.meltatia.action._

/**
 * Rows whose type column holds OatsSubmission load as this class; because the table is shared, any
 * subclass needs a distinct discriminator value.
 */
@Entity
@Table(name = "oats_submissions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "OatsSubmission")
class OatsSubmission extends LObjectExtended {
  @Column(name="fore_id")
  @BeanProperty
  var foreId:String = _
  @Column(name = "generation_date")
  @BeanProperty
  var generationDate:Date = _
  /**
   * Stored by enum constant name, so renaming a constant strands existing rows; new instances
   * start as unknown.
   */
  @Column(name="transmission_status")
  @BeanProperty
  @Enumerated(EnumType.STRING)
  var transmissionStatus:OatsSubmissionStatus = OatsSubmissionStatus.unknown
  @Column(name="oats_file_content_id") 
  @BeanProperty
  var oatsFileContentId:String = _
  @Column(name="filename")
  @BeanProperty
  var filename:String = _  
  /**
   * Option and Joda fields rely on the custom Hibernate types named here, since JPA has no default
   * mapping for them.
   */
  @Column(name="record_count")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var recordCount:Option[Long] = None
  @Column(name="fore_status")
  @BeanProperty
  var foreStatus:String=_
  @Column(name="fore_received_timestamp")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var foreReceivedTimestamp:DateTime = _
  @Column(name="fore_validated_timestamp")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var foreValidatedTimestamp:DateTime = _
   @Column(name="version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var version:Option[Long] = None
  
}

object OatsSubmission extends Crud[OatsSubmission] with ActionProxyFactory { 
  
}
