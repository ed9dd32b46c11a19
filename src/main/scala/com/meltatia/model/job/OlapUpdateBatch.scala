/*
 * Entity mapped to table olap_update_batches whose only own field is an optional block id.
 */
package com.meltatia.model.job

import javax.persistence.{Entity, Table, Column}
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "olap_update_batches")
class OlapUpdateBatch extends LObjectExtended {
  /**
   * PersistentLongOption maps the Option[Long] onto block_id; new batches start as None.
   */
  @BeanProperty @Column(name="block_id") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentLongOption") var blockId:Option[Long] = None
}

object OlapUpdateBatch extends Crud[OlapUpdateBatch]
