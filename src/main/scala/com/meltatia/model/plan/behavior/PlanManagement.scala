/*
 * Lets an implementing class add a user to its plan as a saved Participant.
 */
package com.meltatia.model.plan.behavior

import com.meltatia.model.plan.{Participant, Plan}
import com.meltatia.model.user.NormalUser

trait PlanManagement {

  protected def plan: Plan

  def addParticipant(user: NormalUser): Participant = {
    // The organization comes from the plan reloaded by id, not from the supplied instance.
    val actualPlan = Plan.find(plan.id).get
    val participant = new Participant
    participant.plan = plan
    participant.user = user
    participant.organization = actualPlan.organization
    participant.save
    participant
  }
}
