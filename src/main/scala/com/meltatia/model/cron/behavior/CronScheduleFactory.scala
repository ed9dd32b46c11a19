/*
 * Checks the cron expression by building a Quartz schedule from it, then saves an active
 * CronSchedule for the service inside a read-write transaction. An invalid expression raises
 * InvalidCronExpressionException before anything is saved.
 */
package com.meltatia.model.cron.behavior

import java.text.ParseException

import com.meltatia.model.cron.{InvalidCronExpressionException, CronSchedule}
import com.meltatia.model.hibernate.Hibernate
import org.quartz.CronScheduleBuilder

trait CronScheduleFactory {
  def newInstance(service:String, cron:String):CronSchedule = {
    // parsing validates the cron expression
    val builder = try {
      CronScheduleBuilder.cronSchedule(cron)
    }catch {case e: RuntimeException if e.getCause.isInstanceOf[ParseException] =>
      throw new InvalidCronExpressionException(cron)
    }

    val schedule = new CronSchedule

    Hibernate.txReadWrite {
      schedule.service = service
      schedule.cron    = cron
      schedule.active  = true
      schedule.save
    }

    schedule
  }
}
