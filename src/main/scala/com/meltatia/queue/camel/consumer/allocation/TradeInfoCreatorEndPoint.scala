/*
 * Consumes a TradeInfoCreatorMessage for share allocation and makes sure the organization has a
 * TradeInfo. It then passes the allocations on in an AllocateMapMessage that carries that
 * TradeInfo's id. createMessage and unmarshallMessage read allocations from JSON, and
 * unmarshallResponse reads the outgoing AllocateMapMessage.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.model.enums.QProcessType
import com.meltatia.queue.camel.consumer.{FailSafeJobEndPoint}
import com.meltatia.util.Jsonable
import com.meltatia.job.allocation.message.{AllocateMapMessage, TradeInfoCreatorMessage}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.trade.TradeInfo

/**
 * @input TradeInfoCreatorMessage
 * @output AllocateMapMessage
 */
class TradeInfoCreatorEndPoint extends FailSafeJobEndPoint[TradeInfoCreatorMessage] {

  override def executeImpl(m: String) = {
    val message = unmarshallMessage(m)
    // Lookup and creation share one read-write transaction, so an organization without a TradeInfo
    // gets an IPO TradeInfo built from the message's allocations; orgId must be set or get throws.
    val tradeInfo = Hibernate.txReadWrite {
      TradeInfo.findByProperty("organization.id" -> message.orgId.get).getOrElse(
        TradeInfo.factory.createIpoTradeInfo(message.orgId.get, message.allocations))
    }
    new AllocateMapMessage(tradeInfo.id, message.allocations, message.orgId, message.pid)
  }

  def createMessage(pid: String, organizationId: String, json: String): TradeInfoCreatorMessage = {
    val msg = unmarshallMessage(json)
    new TradeInfoCreatorMessage(msg.allocations, Some(organizationId), Some(pid))
  }

  def processType = QProcessType.share_allocation

  def unmarshallResponse(m: String) = Jsonable.unmarshall[AllocateMapMessage](m).get

  override def parameterDependant = true

  def unmarshallMessage(message: String) = Jsonable.unmarshall[TradeInfoCreatorMessage](message).get
}
