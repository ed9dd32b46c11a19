package com.meltatia.scheduler

import org.quartz.Job
import org.quartz.JobDataMap
import org.quartz.JobExecutionContext
import org.joda.time.DateTime
import com.meltatia.queue.MessageQueue
import com.meltatia.model.cron.CronEntry
import com.meltatia.util.logging.Logging
import scala.beans.BeanProperty
import org.hibernate.exception.ConstraintViolationException
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.util.TimeSource
import com.meltatia.queue.message.MDMessage

object ScheduledJob {
  val SERVICE = "service"
  
  val services = Map[String, Class[_ <: MDMessage]]()
}

/**
 * Places instances of MDMessage on a message queue.
 */
class ScheduledJob extends Job with Logging {

  /**
   * the name of the service that will be invoked by this job
   */
  @BeanProperty var service:String = null
  
  @BeanProperty var reliable:Boolean = false
  
  /**
   * The scheduled executation time of this job.
   */
  @BeanProperty var scheduledAt:DateTime = null
  
  /**
   * The merged job data map from the JobExecutionContext.
   */
  @BeanProperty var jobDataMap:JobDataMap = null

  def execute(context:JobExecutionContext) {
    debug("service: %s".format(service))
    // Scheduled fire time, so a late firing records the same time as an on-time one.
    scheduledAt = TimeSource.newDateTimeFromQuartz(context.getScheduledFireTime())
    jobDataMap = context.getMergedJobDataMap()
    try {
      var cronEntry:CronEntry = null
      // The entry is committed in its own transaction before sending, so a constraint violation
      // here skips the send.
      Hibernate.txReadWrite {
        cronEntry  = CronEntry.factory.newInstance(
          service, scheduledAt
        )
      }
      info("*** about to send message for service: %s".format(service))
      sendMessage()
      // Marked in a separate transaction after enqueueing; if sendMessage throws, the entry stays
      // unmarked.
      Hibernate.txReadWrite {
        cronEntry.markSent()
      }
    } catch {
      case x:ConstraintViolationException =>  // probably already sent!
    }
  }
  
  /**
   * Constructs the MDMessage that will be put on the queue.
   */
  def newMessage:MDMessage = {
    // Throws NoSuchElementException for an unregistered service, which execute does not catch.
    ScheduledJob.services(service).newInstance()
  }
  
  /**
   * Puts a message on the message queue.
   */
  def sendMessage() {
    Hibernate.txReadWrite {
      val message = newMessage
      MessageQueue.enqueue(message)
    }
  }
}
