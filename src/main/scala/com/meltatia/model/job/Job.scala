/*
 * Maps one row of the "jobs" table to a Hibernate entity, with a companion object that supplies
 * CRUD access and a proxied action object. Plain columns are bean properties. Dates and optional
 * longs go through custom Hibernate user types, so an absent count is None rather than null. Items
 * and errors refer back to their job and load lazily.
 */
package com.meltatia.model.job

import java.util.{HashSet, Set}
import org.joda.time.DateTime
import scala.beans._
import javax.persistence._
import com.meltatia.model.hibernate.{Crud, Polymorph}
import org.hibernate.annotations.{Columns, Type}
import com.meltatia.model.job.behavior._
import com.meltatia.model.LObjectExtended
import com.meltatia.action.ActionProxyFactory

object Job extends Crud[Job] with ActionProxyFactory {
  /**
   * Built once, when the companion object is first used, by passing an anonymous
   * AllocationEjectionManagement instance to proxy.
   */
  val ipo = proxy(new AllocationEjectionManagement {})
}

@Entity
@javax.persistence.Table(name = "jobs")
class Job extends LObjectExtended {
  
  @Column(name = "name")
  @BeanProperty
  var name: String = null
  
  @Column(name = "worker")
  @BeanProperty
  var worker: String = null
  
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "started_at")
  @BeanProperty
  var startedAt: DateTime = null

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "finished_at")
  @BeanProperty
  var finishedAt: DateTime = null
  
  /**
   * Defaults to None until a count is set. PersistentLongOption stores and reads it as a nullable
   * number.
   */
  @Column(name = "num_items_processed")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var numItemsProcessed: Option[Long] = None

  @Column(name = "lock_version")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var lockVersion: Option[Long] = None

  @Column(name = "attempts")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var attempts: Option[Long] = None

  /**
   * For a String, `_` gives null, the same default as the other text columns.
   */
  @Column(name = "state")
  @BeanProperty
  var state: String = _

  @Column(name = "batch_start")
  @BeanProperty
  var batchStart: String = null

  @Column(name = "batch_end")
  @BeanProperty
  var batchEnd: String = null
  
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "param_start_at")
  @BeanProperty
  var paramStartAt: DateTime = null

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "param_end_at")
  @BeanProperty
  var paramEndAt: DateTime = null

  @Column(name = "param_organization_id")
  @BeanProperty
  var paramOrganizationId: String = null

  @Column(name = "batch_type")
  @BeanProperty
  var batchType: String = null

  @Column(name = "batch_id")
  @BeanProperty
  var batchId: String = null

  @Column(name = "other_object_id")
  @BeanProperty
  var otherObjectId: String = null

  @Column(name = "other_object_type")
  @BeanProperty
  var otherObjectType: String = null

  /**
   * JobItem owns this link through its "job" field, so adding to this set alone stores nothing.
   * Only REFRESH cascades, so saving a Job does not save its items.
   */
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "job")
  @BeanProperty
  var jobItems: Set[JobItem] = new HashSet[JobItem]()

  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "job")
  @BeanProperty
  var jobErrors: Set[JobError] = new HashSet[JobError]()

  // A single Polymorph value stored across two columns: an id and a type name.
  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name = "object_id"), new Column(name = "object_type")))
  @BeanProperty
  var objectField: Polymorph = null

}
