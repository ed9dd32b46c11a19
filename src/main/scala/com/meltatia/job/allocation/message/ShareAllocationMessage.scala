/*
 * Carries an optional org id and pid to the Camel SEDA endpoint share_allocation, flagged
 * reliable; id defaults to a generated value.
 */
package com.meltatia.job.allocation.message
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

case class ShareAllocationMessage(orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
  def reliable: Boolean = true
  def camelEndPoint: String = "seda:share_allocation"
}
