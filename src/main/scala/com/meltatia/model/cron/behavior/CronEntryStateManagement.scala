/*
 * Marks the implementing class's cron entry as sent and persists the change with update; annotated
 * as secured for the admin and system roles.
 */
package com.meltatia.model.cron.behavior

import com.meltatia.model.cron.CronEntry
import com.meltatia.model.enums.CronEntryState
import org.springframework.security.access.annotation.Secured

@Secured(Array("admin", "system"))
trait CronEntryStateManagement {
  def cronEntry: CronEntry

  def markSent(): Unit ={
      cronEntry.state = CronEntryState.sent
      cronEntry.update
  }
}
