package com.meltatia.job

import com.meltatia.model.queue._
import com.meltatia.model.enums.QProcessType._
import com.meltatia.model.enums.QProcessState._
import com.meltatia.model._
import hibernate.Hibernate._
import org.hibernate.criterion.Restrictions
import org.hibernate.criterion.Restrictions._
import com.meltatia.queue.camel.Camel
import scala.collection.JavaConversions._
import com.meltatia.model.enums.{QProcessState, QProcessType}
import com.meltatia.util.logging.Logging
import com.meltatia.job.allocation.message.MultiStepMessage

class OrgProcessManager extends Logging {
  val ACTIVE_STATES = List(queued, active)
  /**
   * Failed and timed-out processes are included so they can also be stopped, then resumed or
   * dropped.
   */
  val STOPPABLE_STATES = List(queued, active, failed, timedout)

  /**
   * Get the first process of an organization that has one of the given types and states.
   */
  def getProcess( organizationId: String, processTypes: List[QProcessType], states: List[QProcessState] = ACTIVE_STATES): Option[QProcess ] = {

    val processes = QProcess.criteria()
      .add(Restrictions.eq("organization.id", organizationId))
      .add(in("processType", processTypes))
      .add(in("state", states))
      .list.asInstanceOf[java.util.List[QProcess]]

    // The query has no ordering, so "first" is whichever match the database returns.
    processes.headOption
  }

  /**
   *  Creates a new process for the given endPoint unless one is already active, and sends it the json message.
   */
  protected def startProcess(orgId: String, endPoint: String, jsonMessage: String = null, synchronous: Boolean = false): Option[QProcess] = {
    // None means a queued or active process already exists for this endpoint, so no message is
    // sent.
    val process = createProcessIfNotExist(orgId, endPoint)

    if ( process.isDefined ) {
      sendMessage(orgId, process, endPoint, jsonMessage)
    }

    process
  }

  protected def stopProcess( orgId: String): Unit = txReadWrite {
    // 1. Find all stoppable processes
    // 2. Transition them to stopped.
    val processes = QProcess.criteria()
      .add(Restrictions.eq("organization.id", orgId))
      .add(in("state", STOPPABLE_STATES))
      .list.asInstanceOf[java.util.ArrayList[QProcess]]

    processes.toList.foreach( process => {
      info("transitioning process(%s) to stopped state.".format(process.id))
      process.transitionState( stopped )
    }
    )
  }

  protected def resumeProcess(organizationId: String): QProcess = {
    // Only a stopped multi_step_process can be resumed. Otherwise this throws OrgProcessException
    // before any message is enqueued.
    val process = txReadOnly {
      QProcess.findByProperty("processType" -> multi_step_process, "organization.id" -> organizationId, "state" -> stopped)
        .getOrElse(throw new OrgProcessException("No process to resume for organization (%s)!".format(organizationId)))
    }

    info("Resuming process with endpoint %s on step %d.".format(process.endPoint, process.step))

    val jsonMsg = txReadOnly {

      // Newest message first, so the last recorded payload is replayed when the process resumes.
      val message = QMessage.findByHQL("from QMessage where process.id = :pid order by createdAt desc limit 1", "pid" ->
        process.id)

      // no message has been recorded for this process yet
      if (message.isEmpty) {
        // A null payload is sent on when nothing was recorded.
        null
      }
      else {
        debug("Found previous message: %s".format(message.head.payload))
        message.head.payload
      }
    }

    // need to create a new queue message referencing the original process
    val msg = MultiStepMessage(process.endPoint, Some(organizationId), Some(process.id), jsonMsg)
    Camel.enqueue(msg)

    process
  }

  def dropStoppedProcesses(organizationId: String) {
    txReadWrite {

      QProcess.findAllByProperty("organization.id" -> organizationId, "state" -> stopped)
        .foreach(process => process.transitionState(dropped))
    }
  }

  /**
   *  Sends a single json message for an organization's process to the given endPoint.
   */
  protected def sendMessage(organizationId: String, process: Option[QProcess], endPoint: String, jsonMessage: String) {
    // process.get throws on None, so callers must pass a defined process, as startProcess does.
    val msg = MultiStepMessage(endPoint, Some(organizationId), Some(process.get.id), jsonMessage)
    Camel.enqueue(msg)
  }

  /**
   *  Checks to see if the process exists and is queued or active. If not, it creates a new process.
   */
  protected def createProcessIfNotExist(organizationId: String, endPoint: String): Option[QProcess] = {
    txReadWrite {

      val process = QProcess.findByHQL(
        "from QProcess where organization.id = :oid and endPoint = :endPoint order by updatedAt desc limit 1",
        "oid" -> organizationId, "endPoint" -> endPoint
      ).headOption

      // Only the most recently updated process for this endpoint is checked, so an older queued or
      // active one is not seen. None tells startProcess that nothing should be sent.
      if (process.isDefined && ACTIVE_STATES.contains(process.get.state)) {
        warn("Process %s for organization(%s) is already active.  Doing nothing.".format(endPoint, organizationId))
        None

      } else {
        Some(QProcess.factory.setupProcess(organizationId, multi_step_process, endPoint))

      }

    }
  }
}

class OrgProcessException (msg:String) extends RuntimeException(msg)
