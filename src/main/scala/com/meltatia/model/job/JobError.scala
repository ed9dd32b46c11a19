/*
 * Hibernate entity recording an error's text and the worker that hit it, linked to its Job; the
 * companion extends Crud for this type.
 */
package com.meltatia.model.job

import javax.persistence.Entity
import scala.beans.BeanProperty
import javax.persistence.Lob
import javax.persistence.ManyToOne
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import javax.persistence.FetchType

/**
 * Records the errors that occurred in a job.
 */
@Entity
class JobError extends LObjectExtended {
  @Lob @BeanProperty var info: String = null
  @BeanProperty var worker: String = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var job: Job = null
}

object JobError extends Crud[JobError]
