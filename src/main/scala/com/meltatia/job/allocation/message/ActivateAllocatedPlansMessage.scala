/*
 * Reliable message carrying only org, optional pid and id, sent to an in-process Camel seda
 * endpoint.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory


case class ActivateAllocatedPlansMessage(orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends  OrgMessage  {
    def reliable = true
    def camelEndPoint = "seda:active_allocation_plans"
}
