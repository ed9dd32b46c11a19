/*
 * Drives one organization's offer-cancellation process through the inherited start, stop and drop
 * operations, and answers state queries from the organization's stored QProcess records.
 */
package com.meltatia.job

import com.meltatia.model.queue.QProcess
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.enums.QProcessState

object CancellationProcessManager extends OrgProcessManager {


  val OFFER_CANCELLATION_ENDPOINT = "seda:cancel_offer_process"

  def startOfferCancellation(orgId: String) = {
    startProcess(orgId, OFFER_CANCELLATION_ENDPOINT)
  }

  def stopOfferCancellation(orgId: String) = {
    stopProcess(orgId)
  }

  /**
   * Stopped processes are dropped first, then a new start is made on the same endpoint.
   */
  def resumeOfferCancellation(orgId: String): Unit = {
    dropStoppedProcesses(orgId)
    startOfferCancellation(orgId)
  }

  /**
   * Checks every process of the organization, not only cancellation ones; with none found the
   * answer is false.
   */
  def isStoppable(orgId:String) = getProcesses(orgId).exists( p => STOPPABLE_STATES.contains(p.getState))

  def isStopped(orgId:String) = getProcesses(orgId).exists( p=> p.state == QProcessState.stopped)

  // All processes of the organization, whatever their type or state
  private def getProcesses(orgId:String) = Hibernate.txNestable{ QProcess.findAllByProperty("organization.id"->orgId) }

}
