/*
 * Maps a scheduled cron entry to the x_cron_entries table, holding a service string, a scheduled
 * time, a lazily loaded queue process and a state. The companion object adds CRUD access and wraps
 * factory and state-management behavior in action proxies, and an implicit conversion lets
 * state-management methods be called directly on an entry.
 */
package com.meltatia.model.cron

import javax.persistence.Enumerated
import javax.persistence.EnumType
import beans.BeanProperty
import org.joda.time.DateTime
import com.meltatia.model.cron.behavior.{CronEntryStateManagement, CronEntryFactory}
import com.meltatia.model.enums.CronEntryState
import com.meltatia.model.hibernate.Crud
import com.meltatia.action.ActionProxyFactory
import org.hibernate.annotations.Type
import com.meltatia.model.queue.QProcess
import javax.persistence._
import com.meltatia.model.LObject

@Entity
@Table(name = "x_cron_entries")
class CronEntry extends LObject {
  @BeanProperty
  @Column(name = "service")
  var service: String = _

  @BeanProperty
  @Column(name = "scheduled_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  var scheduledAt: DateTime = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "process_id")
  var process: QProcess = _

  /**
   * Stored by enum constant name, so reordering the enum's constants does not change saved rows;
   * new entries start as unknown.
   */
  @BeanProperty
  @Column(name = "state")
  @Enumerated(value = EnumType.STRING)
  var state: CronEntryState = CronEntryState.unknown

}

object CronEntry extends Crud[CronEntry] with ActionProxyFactory {
  /**
   * A def, so every call builds a fresh proxied factory.
   */
  def factory = proxy(new CronEntryFactory {})

  /**
   * Each conversion wraps the given entry in a new proxy.
   */
  implicit def entry2stateManagement(target: CronEntry): CronEntryStateManagement = proxy(new CronEntryStateManagement {
    def cronEntry = target
  })

}
