package com.meltatia.model.job

import javax.persistence.Entity
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.Polymorph
import javax.persistence.ManyToOne
import javax.persistence.FetchType

@Entity
class JobItem extends LObjectExtended {
  @BeanProperty var item : Polymorph = null
  /**
   * Loaded lazily, so job needs an open session when first read.
   */
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var job : Job = null
}

object JobItem extends Crud[JobItem]
