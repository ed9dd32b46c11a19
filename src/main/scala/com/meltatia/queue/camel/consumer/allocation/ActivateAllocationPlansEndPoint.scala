/*
 * Fail-safe allocation step that switches an organization's pending plans to active with one SQL
 * update, then returns a message for the final IPO allocation step. Only the org id and pid travel
 * between steps.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.job.allocation.message.{FinalIpoAllocationStepMessage, ActivateAllocatedPlansMessage}
import com.meltatia.model.enums.{PlanState, QProcessType}
import com.meltatia.util.Jsonable
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.queue.message.OrgMessage

/**
  activate plans of allocation
 */

class ActivateAllocationPlansEndPoint extends FailSafeJobEndPoint[ActivateAllocatedPlansMessage] {

  /**
   * The json argument is ignored; the message is built from the pid and organization id alone.
   */
  def createMessage(pid:String, organizationId:String, json:String) = new ActivateAllocatedPlansMessage(Some(organizationId), Some(pid))

  override def parameterDependant = false
  def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    Hibernate.txReadWrite{
      // Filtering on the pending state means plans in any other state stay untouched, so a rerun
      // changes nothing already activated.
      val sql = "update plans set state = ? where organization_id = ? and state = ?"

      Querulous.execute(sql, PlanState.active.toString, message.orgId.get, PlanState.pending.toString)
    }

    // Forwards the same org id and pid unchanged to the next step.
    FinalIpoAllocationStepMessage(message.orgId, message.pid)
  }
  def unmarshallMessage(message: String) = Jsonable.unmarshall[ActivateAllocatedPlansMessage](message).get
  def unmarshallResponse(m: String) = Jsonable.unmarshall[FinalIpoAllocationStepMessage](m).get
  def processType = QProcessType.share_allocation
}
