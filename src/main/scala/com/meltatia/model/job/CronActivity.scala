/*
 * Records one run of a named task: CronActivity.started creates and saves a row holding the task
 * name, and ended must later be called on that same instance to add the run time and any error
 * before saving again.
 */
package com.meltatia.model.job

import org.hibernate.annotations.Type
import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "cron_activities")
class CronActivity extends LObjectExtended {

  @Column(name = "task")
  @BeanProperty
  var task: String = null

  @Column(name = "exception_thrown")
  @BeanProperty
  var exceptionThrown: String = null

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDoubleOption")
  @Column(name = "run_time")
  @BeanProperty
  var runTime: Option[Double] = None

  def ended(elapsed: Long, errorMessage: Option[String]) = {
    // elapsed milliseconds, stored as seconds
    runTime = Some((BigDecimal(elapsed) / BigDecimal(1000)).toDouble)
    if (errorMessage.isDefined)
      exceptionThrown = errorMessage.get
    save
  }
}

object CronActivity extends Crud[CronActivity] {
  def started(name: String): CronActivity = {
    val activity = new CronActivity
    activity.task = name
    activity.save
    activity
  }
}
