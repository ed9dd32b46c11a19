/*
 * Reliable message carrying reservation amounts and a batch count to the accumulate_reduce
 * ActiveMQ queue through Camel.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory
import com.meltatia.job.allocation.ReservationAmount

/**
 * Omitting id generates a fresh one for each instance.
 */
case class AccumulateReduceMessage(val amounts:List[ReservationAmount], val batchCount:Int, orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
    def reliable = true
    def camelEndPoint = "activemq:queue:accumulate_reduce"
}
