/*
 * Entity linking a Job to one item whose concrete entity type may vary, held as a Polymorph.
 */
package com.meltatia.model.job

import javax.persistence.{Entity, Column}
import org.hibernate.annotations.{Type, Columns}
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.Polymorph
import javax.persistence.ManyToOne
import javax.persistence.FetchType

@Entity
class JobItem extends LObjectExtended {
  // The named user type stores the Polymorph in two columns, item_id and item_type, so one field
  // can reference rows of different entity types.
  @BeanProperty @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name = "item_id"), new Column(name = "item_type"))) var item : Polymorph = null
  /**
   * Lazy fetch: the Job loads only when accessed, which needs an open session.
   */
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) var job : Job = null
}

object JobItem extends Crud[JobItem]
