package com.meltatia.boot

import com.meltatia.jmx.MBeanRegistry
import com.meltatia.jobs.CoreServices
import com.meltatia.mail.{BulkMailWorker, MailerOptions, SendMailWorker}
import com.meltatia.queue.Workers
import com.meltatia.queue.akka.AkkaRemoteActor
import com.meltatia.queue.camel.Camel
import com.meltatia.scheduler.Scheduler
import com.meltatia.util.logging.Logging

/**
 * Starts the core services: the service checks (MySQL through Hibernate, Redis, Mongo), the mail
 * workers behind the Akka receiver, Camel with its routes, the Quartz scheduler over the active
 * CronSchedule rows, and the JMX beans.
 */
object CoreServicesMain extends Logging {
  import AppPreStartCheck._

  def start(): Unit = {
    startServices(List(HIBERNATE, REDIS, MONGO_CONNECTION))
    Workers.register(SendMailWorker(MailerOptions.defaultOptions), BulkMailWorker())
    AkkaRemoteActor.start()
    Camel
    CoreServices.start()
    MBeanRegistry.registerMBeans()
    sys.addShutdownHook {
      Scheduler.stop()
      AkkaRemoteActor.shutdown()
    }
    info("core services started")
  }

  def main(args: Array[String]) {
    start()
  }
}
