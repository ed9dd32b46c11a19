/*
 * Returns the user's existing plan for an organization, or creates one. A new plan is saved as
 * pending before the user is added as a participant.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.plan.Plan
import com.meltatia.model.enums.PlanState
import com.meltatia.model.organization.Organization
import Organization._
import com.meltatia.model.user.NormalUser

trait UserPlanManagement {

  protected def user: NormalUser

  def createPlanIfNecessary(organization: Organization): Plan = {
    val planOption = user.findPlan(organization.id)
    if (planOption.isDefined) planOption.get
    else {
      // The organization is re-read by id, and get throws when it no longer exists.
      val actualOrganization = Organization.find(organization.id).get
      val plan = new Plan
      plan.organization = actualOrganization
      plan.state = PlanState.pending
      plan.save
      plan.addParticipant(user)
      plan
    }
  }

}
