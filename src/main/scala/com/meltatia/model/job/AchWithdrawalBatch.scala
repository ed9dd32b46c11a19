/*
 * Declares a persisted batch subtype stored under the discriminator value AchWithdrawalBatch; its
 * companion object adds Crud operations and a service built through proxy.
 */
package com.meltatia.model.job

import javax.persistence._
import com.meltatia.model.hibernate._
import com.meltatia.action._
import com.meltatia.model.job.behavior._

@Entity
@DiscriminatorValue("AchWithdrawalBatch")
class AchWithdrawalBatch  extends SimpleAchBatch {
}

object AchWithdrawalBatch extends Crud[ AchWithdrawalBatch ] with ActionProxyFactory {
  /**
   * Built once, when the companion object first initializes, from an empty anonymous subclass of
   * the factory.
   */
  val service: AchWithdrawalBatchFactory =  proxy( new AchWithdrawalBatchFactory { }  )
}
