/*
 * Fail-safe allocation step that turns an AllocateMapMessage into an AllocateMessage carrying the
 * same trade info id, allocations, org id and pid. No database work happens here.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.job.allocation.message.{AllocateMapMessage, AllocateMessage}
import com.meltatia.model.enums.QProcessType
import com.meltatia.util.Jsonable
import com.meltatia.queue.message.OrgMessage

/**
  Passes the allocations of a trade info on as an AllocateMessage.
 */

class AllocateMapEndPoint extends FailSafeJobEndPoint[AllocateMapMessage] {

  /**
   * Takes tradeInfoId and allocations from the json but replaces its org id and pid with the given
   * ones.
   */
  def createMessage(pid:String, organizationId:String, json:String) = {
    val msg = unmarshallMessage(json)
    AllocateMapMessage(msg.tradeInfoId, msg.allocations, Some(organizationId), Some(pid))
  }

  override def parameterDependant = true

  /**
   * Copies the fields straight across, so bad allocations pass through unchecked to the next step.
   */
  def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    AllocateMessage(message.tradeInfoId, message.allocations, message.orgId, message.pid)
  }

  def unmarshallMessage(message: String) = Jsonable.unmarshall[AllocateMapMessage](message).get
  def unmarshallResponse(m: String) = Jsonable.unmarshall[AllocateMessage](m).get
  def processType = QProcessType.share_allocation
}
