/*
 * Carries only an optional org and pid to the seda:final_ipo_allocation_step endpoint, marked
 * reliable.
 */
package com.meltatia.job.allocation.message
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

case class FinalIpoAllocationStepMessage(orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
  def camelEndPoint: String = "seda:final_ipo_allocation_step"
  def reliable = true
}
