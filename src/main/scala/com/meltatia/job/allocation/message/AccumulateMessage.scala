package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

/**
 * AccumulateMessage is the reliable message that triggers accumulating
 * the given IPO reservations; it is routed to the "seda:accumulate" endpoint.
 */
case class AccumulateMessage(ipoReservationIds : List[String],
                           batchCount : Int,
                           orgId : Option[String],
                           pid : Option[String] = None,
                           id : String = IdFactory.generateId) extends OrgMessage  {
  override def reliable = true
  /**
   * Camel's seda component queues messages in memory within one JVM, so the sender continues
   * without waiting for accumulation to finish.
   */
  override def camelEndPoint = "seda:accumulate"
}
