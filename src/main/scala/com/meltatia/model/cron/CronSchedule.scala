/*
 * Maps rows of x_cron_schedules to a cron expression, a service name and active and reliable
 * flags, both true on new instances; the companion mixes in Crud and ActionProxyFactory and hands
 * out a proxied CronScheduleFactory.
 */
package com.meltatia.model.cron

import com.meltatia.model.LObjectExtended
import javax.persistence.{ Entity, Table, Column }
import com.meltatia.model.hibernate.Crud
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.cron.behavior.CronScheduleFactory
import scala.beans.BeanProperty

@Entity @Table(name = "x_cron_schedules")
class CronSchedule() extends LObjectExtended {

  @Column(name = "cron")
  @BeanProperty var cron: String = _

  @Column(name = "service")
  @BeanProperty var service: String = _

  @Column(name = "active")
  @BeanProperty var active: Boolean = true

  @Column(name = "reliable")
  @BeanProperty var reliable: Boolean = true

  def toSummary: String = {
    // With id 7, service mailer and active false, toSummary yields "[7] mailer: <cron> (paused)".
    val status = if (active) "active" else "paused"
    "[%s] %s: %s (%s)".format(this.id, this.service, this.cron, status)
  }
}

object CronSchedule extends Crud[CronSchedule] with ActionProxyFactory {
  // the default factory behaviour, wrapped in an action proxy
  def factory = proxy(new CronScheduleFactory {})
}
