package com.meltatia.job

import com.meltatia.model.queue.{QProcess, QMessage}
import com.meltatia.model.enums.{MessageState, QProcessState, QProcessType}
import com.meltatia.model.hibernate.Hibernate
import annotation.tailrec
import com.meltatia.config.CoreConfig
import com.meltatia.model.enums.QProcessType._

/**
 * Maintains a set of IPO allocation-related processes
 */

object AllocationProcessManager extends OrgProcessManager {

  val IPO_ALLOCATION_PREPROCESS_ENDPOINT = "seda:ipo_allocation_preprocess"

  val IPO_ALLOCATION_CALCULATE_ENDPOINT = "seda:ipo_allocation_calculate"

  val IPO_ALLOCATION_PROCESS_ENDPOINT = "seda:ipo_allocation_process"

  //********************************
  //* Non-Blocking Methods
  //********************************

  def startIpoAllocation(processType: QProcessType, organizationId: String, jsonMessage: String = null): Option[QProcess] = {
    val endPoint = resolveIpoEndPoint(processType)
    startProcess(organizationId, endPoint, jsonMessage)
  }

  def stopAllocation(organizationId: String) = stopProcess(organizationId)

  def resumeAllocation(organizationId: String): QProcess = resumeProcess(organizationId)

  //********************************
  //* Blocking Methods
  //********************************
  def synchronousStartIpoAllocation(processType: QProcessType, organizationId: String, jsonMessage: String = null): Option[String]
  = {
    val endPoint = resolveIpoEndPoint(processType)
    val process = createProcessIfNotExist(organizationId, endPoint)
    if (process.isDefined) {
      //Send message contents to the process.
      sendMessage(organizationId, process, endPoint, jsonMessage)
      // This blocks the calling thread until the process leaves the active states or times out.
      waitForProcess(process.get)
    } else {
      None
    }
  }

  private def getProcessMessage(process: QProcess): Option[String] = {
    Hibernate.txReadWrite {
      // take the first newly created message of the process and mark it as received
      val msgOption = QMessage.findAllByProperty(("process.id" -> process.id), ("state" -> MessageState.created)).headOption
      if (msgOption.isDefined) {
        // Marking the message received in the same read-write transaction stops a later call from
        // returning it again.
        msgOption.get.transitionState(MessageState.received)
        Some(msgOption.get.payload)
      } else {
        None
      }
    }
  }

  /**
   * The waitForProcess function will look up the process object by processId
   * and, once it's no longer in one of the given states, return its pending
   * message payload. While it is in one of those states, it will wait some
   * number of milliseconds. It will back off exponentially on the wait time,
   * until finally it will throw a timeout exception if it waits too long
   */
  @tailrec
  def waitForProcess(process: QProcess, sleepTime: Long = 100, totalSleep: Long = 0, states: List[QProcessState] = ACTIVE_STATES): Option[String] = {
    //Get the DB state of the process.
    val processState = Hibernate.txReadOnly {
      // This throws if the process row no longer exists.
      QProcess.find(process.id).get.state
    }

    if (!states.contains(processState)) {
      // A zero total means the very first check already found the process outside the given
      // states.
      if (totalSleep == 0) {
        warn("waitForProcess(%s): didn't wait for process because it wasn't active.".format(process.id))
      }
      // look up process message in scope of its own transaction
      getProcessMessage(process)
    } else {
      debug("Waiting for process (%s) for %d milliseconds...".format(process.id, sleepTime))

      // We want to sleep for a certain amount of time, to avoid hammering
      // this server in a loop
      Thread.sleep(sleepTime)

      val newSleepTotal = totalSleep + sleepTime

      // we'll keep backing off exponentially until the total wait exceeds
      // 16 times the maximum wait interval
      if (newSleepTotal > CoreConfig.maxAllocationWaitInterval * 16) {
        // The budget is 16 times the maximum interval. With a 1000ms maximum, sleeps go 100, 200,
        // 400, 800, then 1600 repeatedly, and this throws once the running total passes 16000ms.
        throw new AllocationException("Allocation process timed out after %dms".format(newSleepTotal))
      } else {
        // back off exponentially, by a factor of two, until we hit our
        // max
        val newSleepTime = if (sleepTime < CoreConfig.maxAllocationWaitInterval) {
          sleepTime * 2
        } else {
          sleepTime
        }

        // kick off the next round
        waitForProcess(process, newSleepTime, newSleepTotal, states)
      }
    }
  }

  private def resolveIpoEndPoint(processType: QProcessType): String = {
    processType match {
      // The backticks compare against the existing enum values instead of binding a new variable,
      // so any other type reaches the default case and throws.
      case `handle_withdrawals` => IPO_ALLOCATION_PREPROCESS_ENDPOINT
      case `allocation_calculation` => IPO_ALLOCATION_CALCULATE_ENDPOINT
      case `share_allocation` => IPO_ALLOCATION_PROCESS_ENDPOINT

      case _ =>
        throw new RuntimeException("Invalid process type!")
    }
  }
}

class AllocationException(msg: String) extends RuntimeException(msg)
