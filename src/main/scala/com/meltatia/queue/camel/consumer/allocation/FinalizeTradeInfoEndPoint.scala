/*
 * Fail-safe allocation step that finalizes a DWAC trade info in a read-write transaction, then
 * returns a message telling the next step to mark its transactions effective at the trade info's
 * settledAt time. The settlement time crosses the queue as a GMT timestamp string.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.job.allocation.message.{FinalizeTradeInfoMessage, MarkTransactionsEffectiveMessage}
import com.meltatia.model.enums.QProcessType
import com.meltatia.model.trade.DwacTradeInfo
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.util.{TimeSource, Jsonable}
import com.meltatia.queue.message.OrgMessage

/**
  finalize the tradeInfo, then mark its transactions effective at the settlement time
 */

class FinalizeTradeInfoEndPoint extends FailSafeJobEndPoint[FinalizeTradeInfoMessage] {

  def createMessage(pid:String, organizationId:String, json:String) = {
    val msg = unmarshallMessage(json)
    FinalizeTradeInfoMessage(msg.tradeInfoId, Some(organizationId), Some(pid))
  }

  override def parameterDependant = true

  def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    // Captured before the transaction opens and passed to finalizeTradeInfo as the effective time.
    val effectiveTime = TimeSource.newDateTime
    val settledAt = Hibernate.txReadWrite {
      // A missing trade info id fails here, inside the transaction, so nothing is finalized.
      val tradeInfo = DwacTradeInfo.find(message.tradeInfoId).get
      tradeInfo.finalizeTradeInfo(effectiveTime)
      tradeInfo.settledAt
    }

    // settledAt is read after finalizing and sent as text, so the next step must parse that same
    // GMT timestamp form.
    MarkTransactionsEffectiveMessage(message.tradeInfoId, message.orgId, settledAt.toTimestampGMT.toString, message.pid)
  }

  def unmarshallMessage(message: String) = Jsonable.unmarshall[FinalizeTradeInfoMessage](message).get
  def unmarshallResponse(m: String) = Jsonable.unmarshall[MarkTransactionsEffectiveMessage](m).get
  def processType = QProcessType.share_allocation
}
