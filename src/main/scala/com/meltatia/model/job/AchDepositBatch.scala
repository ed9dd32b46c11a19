/*
 * Defines a persisted ACH deposit batch subtype and its companion object, which mixes CRUD access
 * with a proxied factory service.
 */
package com.meltatia.model.job

import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.job.behavior.AchDepositBatchFactory
import com.meltatia.action.ActionProxyFactory

@Entity
@DiscriminatorValue(value = "AchDepositBatch")
class AchDepositBatch extends SimpleAchBatch

object AchDepositBatch extends Crud[AchDepositBatch]
with ActionProxyFactory {
  /**
   * The anonymous AchDepositBatchFactory is built and passed to proxy once, when the companion
   * object first initializes.
   */
  val service = proxy(new AchDepositBatchFactory {})
}
