/*
 * Creates a CronEntry for the service in the created state, copying the scheduled time, and saves
 * it before returning it.
 */
package com.meltatia.model.cron.behavior

import com.meltatia.model.cron.CronEntry
import com.meltatia.model.enums.CronEntryState
import org.joda.time.DateTime

trait CronEntryFactory {
  def newInstance(service:String, scheduledAt:DateTime):CronEntry = {
    val cronEntry = new CronEntry
    cronEntry.service         = service
    cronEntry.scheduledAt     = new DateTime(scheduledAt)
    cronEntry.state           = CronEntryState.created
    cronEntry.save
    cronEntry
  }
}
