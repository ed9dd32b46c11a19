/*
 * Wraps a subclass's execute call with job bookkeeping. It records a started CronActivity in one
 * read-write transaction, then runs the job. Any exception is logged and kept as a message instead
 * of being rethrown. A second transaction then reloads the activity to record the elapsed time and
 * the error.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.model.hibernate.Hibernate
import org.apache.camel.{Body}
import com.meltatia.model.job.CronActivity
import com.meltatia.util.{Formatting, TimeSource}
import com.meltatia.util.logging.Logging

abstract class JobEndPoint extends Formatting with Logging {
  final def run(@Body message:String): Any = {
    import Hibernate.txReadWrite
    val task = "loyal3:jobs:%s".format(jobName)
    val activity = txReadWrite {
      CronActivity.started(task)
    }
    // This stays None when execute returns normally and is passed to ended either way.
    var errorMsg: Option[String] = None
    val startedAt = TimeSource.newDateTime
    info ( () => "Jobs: Starting %s at %s".format(task, date2formatter(startedAt).toDateTimeString) )
    try {
      execute(message)
    } catch {
      case exc => {
        error( () => "Jobs: ERROR running %s".format(task), exc )
        errorMsg = Some(exc.toString)
      }
    }
    val endedAt = TimeSource.newDateTime
    // For example, a start at 1000 ms and an end at 1250 ms give 250.
    val elapsed: Long = endedAt.getMillis - startedAt.getMillis
    // reload the activity in its own transaction before recording the end
    txReadWrite{
      val act = CronActivity.find(activity.id).get
      act.ended(elapsed, errorMsg)
    }
    info( () => "Jobs: Ended %s at %s".format(task, date2formatter(endedAt).toDateTimeString) )
    info( () => "Jobs: Completed %s in %d ms".format(task, elapsed) )
  }

  protected def jobName: String = {
    // Defaults to the runtime subclass's simple name, so each subclass gets its own task key
    // unless it overrides this.
    this.getClass.getSimpleName
  }

  protected def execute(@Body message:String): Any
}
