/*
 * Ends the IPO share allocation for one organization. It finds the organization's allocated offer,
 * takes the group id of that offer's first IpoSharesAllocation, and asks the offer's management
 * view to finish the allocation process for that group. It returns null as its result, and its
 * response type is its own input message type.
 */
package com.meltatia.queue.camel.consumer.allocation.ipo

import com.meltatia.queue.camel.consumer.{FailSafeJobEndPoint}
import com.meltatia.model.enums.QProcessType
import com.meltatia.util.Jsonable
import com.meltatia.model.ipo.IpoSharesAllocation
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.job.allocation.message.FinalIpoAllocationStepMessage
import com.meltatia.queue.message.OrgMessage
import com.meltatia.model.offer.AllocatedOffer

/**
 * @input FinalIpoAllocationStepMessage
 */
class FinalIpoAllocationStepEndPoint extends FailSafeJobEndPoint[FinalIpoAllocationStepMessage] {

  override def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    // find the group id of this process:
    // take the group id of the first allocation of the organization's offer
    var offer: AllocatedOffer = null
    var groupId: String = ""
    // Offer and group id are written from inside the read-only transaction into outer vars, so
    // finishAllocationProcess runs after the transaction closes; head throws if the offer has no
    // allocations.
    Hibernate.txReadOnly {
      offer = AllocatedOffer.findByOrganizationId(message.orgId.get)
      val allocations = IpoSharesAllocation.findAllByProperty("offer.id" -> offer.id)
      groupId = allocations.head.groupId
    }
    AllocatedOffer.offer2management(offer).finishAllocationProcess(groupId)
    null
  }

  def createMessage(pid: String, organizationId: String, json: String): FinalIpoAllocationStepMessage = {
    new FinalIpoAllocationStepMessage(Some(organizationId), Some(pid))
  }

  def processType = QProcessType.share_allocation

  def unmarshallResponse(m: String) = Jsonable.unmarshall[FinalIpoAllocationStepMessage](m).get

  def parameterDependant: Boolean = false

  def unmarshallMessage(message: String) = Jsonable.unmarshall[FinalIpoAllocationStepMessage](message).get
}
