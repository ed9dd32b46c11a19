/*
 * Reliable message pairing a trade info id with its IPO allocations for the allocate_map endpoint.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory
import com.meltatia.job.allocation.IpoAllocation

case class AllocateMapMessage(val tradeInfoId:String, val allocations:List[IpoAllocation], orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
    def reliable = true
    /**
     * seda is Camel's in-memory queue, so this message stays within the JVM.
     */
    def camelEndPoint = "seda:allocate_map"
}
