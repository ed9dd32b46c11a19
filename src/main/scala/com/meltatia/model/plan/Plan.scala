/*
 * Maps a row of the plans table to an entity with a lazily loaded organization, a state stored by
 * name and an optimistic-lock version; its companion object implicitly wraps any plan as a proxied
 * PlanManagement.
 */
package com.meltatia.model.plan

import _root_.scala.beans.BeanProperty
import com.meltatia.model.enums.PlanState
import com.meltatia.model.LObjectExtended
import com.meltatia.model.organization.Organization
import javax.persistence._
import com.meltatia.model.plan.behavior.PlanManagement
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "plans")
class Plan extends LObjectExtended {
  /**
   * This is the organization the plan belongs to.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = _

  /**
   * Stored by constant name, so renaming a PlanState constant breaks existing rows.
   */
  @BeanProperty
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  var state: PlanState = PlanState.unknown

  /**
   * JPA increments this on each update and rejects stale writes.
   */
  @Version
  @Column(name = "version")
  var version: Int = _
}

object Plan extends Crud[Plan] with ActionProxyFactory {

  /**
   * Each conversion creates a fresh proxy bound to target.
   */
  implicit def plan2management(target: Plan): PlanManagement =
    proxy(new PlanManagement {
      override def plan: Plan = target
    })
}
