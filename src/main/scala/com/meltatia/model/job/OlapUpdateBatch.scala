package com.meltatia.model.job

import javax.persistence.Entity
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
class OlapUpdateBatch extends LObjectExtended {
  /**
   * None means no block id has been set.
   */
  @BeanProperty var blockId : Option[Long] = None
}

object OlapUpdateBatch extends Crud[OlapUpdateBatch]
