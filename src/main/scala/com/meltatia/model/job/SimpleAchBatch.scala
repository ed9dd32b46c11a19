/*
 * Maps SimpleFundingBatch rows tagged "SimpleAchBatch" to this subtype; the companion adds Crud
 * operations and an implicit NachaManagement view.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.job.behavior.NachaManagement

@Entity
@DiscriminatorValue(value = "SimpleAchBatch")
class SimpleAchBatch extends SimpleFundingBatch

object SimpleAchBatch extends Crud[SimpleAchBatch] with ActionProxyFactory
{
  /**
   * Each conversion builds a fresh NachaManagement bound to target and returns it through proxy.
   */
  implicit def object2nacha (target : SimpleAchBatch) : NachaManagement = proxy(
    new NachaManagement {def batch = target}
  )
}
