/*
 * Registers cron-driven Quartz jobs for stored schedules, and removes or inspects them, through
 * one scheduler held by the companion object. Each schedule maps to a job keyed by its id within a
 * group named after its service, and one cron trigger fires that job. The companion's start loads
 * every active schedule in a read-only transaction, registers those not yet present, and only then
 * starts Quartz. isScheduled and nextRun look up the same job key that addSchedule created.
 */
package com.meltatia.scheduler

import org.quartz.Job
import org.quartz.JobBuilder.newJob
import org.quartz.Trigger
import org.quartz.TriggerBuilder.newTrigger
import scala.collection.JavaConversions._
import scala.collection.immutable._
import org.quartz.JobKey
import org.quartz.impl.StdSchedulerFactory
import org.quartz.impl.matchers.GroupMatcher
import com.meltatia.model.cron.CronSchedule
import org.quartz.CronScheduleBuilder
import com.meltatia.util.logging.Logging
import org.joda.time.DateTime
import com.meltatia.jobs.CoreServicesScheduledJob
import com.meltatia.util.TimeSource
import com.meltatia.model.hibernate.Hibernate

/**
 * add/remove a schedule to/from the scheduler
 */
class Scheduler extends Logging {
  /**
   * Class used for the most recently built job; each addSchedule call overwrites it.
   */
  var jobType:Class[_ <: Job] = classOf[ScheduledJob]
  
  def toJobKey(schedule: CronSchedule): JobKey = new JobKey(schedule.id, schedule.service)

  /**
   * The job's data map starts from params and then puts the service under ScheduledJob.SERVICE,
   * replacing any params entry with that key; the trigger carries the same map. For id "7" and
   * service "billing", the job key is 7 in group billing and the trigger is named "7:billing" in
   * group "value".
   */
  def addSchedule(schedule: CronSchedule, jobClassType:Class[_ <: Job] = classOf[CoreServicesScheduledJob], params:java.util.Map[Object, Object] = HashMap[Object, Object]()): Trigger = {
    jobType = jobClassType
    val jobDataMap = new org.quartz.JobDataMap(params)
    jobDataMap.put(ScheduledJob.SERVICE, schedule.service)
    val jobKey = toJobKey(schedule)
    val job = newJob(jobType)
      .usingJobData(jobDataMap)
      .withIdentity(jobKey)
      .build();
    val trigger = newTrigger()
      .withIdentity("%s:%s".format(schedule.id, schedule.service), "value")
      .withSchedule(CronScheduleBuilder.cronSchedule(schedule.cron))
      .usingJobData(job.getJobDataMap)
      .forJob(jobKey)
      .build();
    Scheduler.scheduler.scheduleJob(job, trigger)
    info("Added scheduled job: %s".format(schedule.toSummary))
    trigger
  }

  def deleteSchedule(schedule: CronSchedule):Boolean = {
    val jobKey = toJobKey(schedule)
    // deleteJob returns false when no job has this key; that case is logged and returned, not
    // thrown.
    val jobDeleted = Scheduler.scheduler.deleteJob(jobKey)
    if (jobDeleted) {
      info("Job deleted: %s".format(schedule.toSummary))
    } else {
      info("ERROR: Job not found: %s".format(schedule.toSummary))
    }
    jobDeleted
  }

  /**
   * True when the schedule's own job (its id within its service group) is already registered.
   */
  def isScheduled(schedule: CronSchedule): Boolean = {
    val groupMatcher = GroupMatcher.jobGroupEquals(schedule.service)
    val scheduledJobKey = Scheduler.scheduler.getJobKeys(groupMatcher)
    return scheduledJobKey.contains(toJobKey(schedule))
  }
}

object Scheduler extends Scheduler {
  private lazy val scheduler = StdSchedulerFactory.getDefaultScheduler();

  def nextRun(schedule: CronSchedule): Option[DateTime] = if (isScheduled(schedule)) {
    val key = toJobKey(schedule)
    val triggers = scheduler.getTriggersOfJob(key)
    val nextRuns = triggers map { trigger => TimeSource.newDateTimeFromQuartz(trigger.getNextFireTime) }
    // Earliest next fire time across the job's triggers, or None when the job has no triggers.
    nextRuns.sortBy(i => i.getMillis).headOption
  } else None

  def start() = synchronized {
    if (scheduler.isStarted) {
    } else {
      info("Starting Quartz scheduler")

      Hibernate.txReadOnly {
        val schedules: java.util.List[CronSchedule] = CronSchedule.findAllByProperty("active" -> true)
        for (i <- 0 until schedules.size) {
          if (isScheduled(schedules.get(i))) {
          } else {
            //TODO handle failures gracefully
            addSchedule(schedules.get(i))
          }
        }
      }
      scheduler.start()
    }
  }
  
  def stop() = synchronized {
    if (scheduler.isStarted) {
    	info("Shutting down Quartz scheduler")
    	// Passing false means shutdown does not wait for running jobs to finish.
    	scheduler.shutdown(false)
    } else {
    	info("Stop not application when the scheduler hasn't been started")
    }
  }

  def quartzScheduler: org.quartz.Scheduler = scheduler
}
