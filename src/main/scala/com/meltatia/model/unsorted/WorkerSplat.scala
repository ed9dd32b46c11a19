/*
 * Maps one row of the worker_splats table to a mutable entity whose bean accessors Hibernate reads
 * and writes; the companion object adds persistence operations through Crud.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud;
import javax.persistence.Table;
import javax.persistence.Entity;
import javax.persistence.Column;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "worker_splats")
class WorkerSplat extends LObjectExtended {
  @Column(name = "marker")
  @BeanProperty var marker: String = _
  
  @Column(name = "message")
  @BeanProperty var message: String = _
  
  /**
   * Starts false, so a newly built row is unprocessed until set.
   */
  @Column(name = "processed")
  @BeanProperty var processed: Boolean = false
  
  @Column(name = "secure_info")
  @BeanProperty var secureInfo: String = _
  
  /**
   * The custom Hibernate type converts this Option, which starts as None, to and from the column.
   */
  @Column(name = "foo")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty var foo: Option[Long] = None
  
  @Column(name="day_of_work")
  @BeanProperty var dayOfWork: java.sql.Date = _
  
  /**
   * Joda DateTime needs the custom type, unlike dayOfWork's plain java.sql.Date.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="time_of_work")
  @BeanProperty var timeOfWork: DateTime = _
}

object WorkerSplat extends Crud[WorkerSplat]
