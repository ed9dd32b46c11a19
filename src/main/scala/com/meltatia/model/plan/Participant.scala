/*
 * Hibernate entity for the plan_participants table, linking one organization, plan and user
 * through lazily loaded many-to-one references, with a companion object that supplies Crud
 * operations.
 */
package com.meltatia.model.plan

import javax.persistence.{Version, Entity, FetchType, ManyToOne}

import scala.beans.{BeanProperty}

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.user.NormalUser
import com.meltatia.model.organization._

@Entity
@javax.persistence.Table(name = "plan_participants")
class Participant extends LObjectExtended {
  
  @BeanProperty
  @ManyToOne(fetch=FetchType.LAZY)
  var organization: Organization = null
  
  @BeanProperty
  @ManyToOne(fetch=FetchType.LAZY)
  var plan: Plan = null
  
  @BeanProperty
  @ManyToOne(fetch=FetchType.LAZY)
  var user: NormalUser = null
        
  /**
   * Optimistic-locking counter: Hibernate increments it on each update and rejects writes made
   * from a stale copy.
   */
  @Version
  var version: Int = 0
}

object Participant extends Crud[Participant] {}
