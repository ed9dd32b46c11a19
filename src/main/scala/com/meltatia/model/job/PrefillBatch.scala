/*
 * Entity for a batch of JobItems owned by something named through an id string and a type string;
 * single-table inheritance keeps any subclasses in one table.
 */
package com.meltatia.model.job

import javax.persistence.Entity
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import javax.persistence.OneToMany
import com.meltatia.model.hibernate.Crud
import javax.persistence.Inheritance
import javax.persistence.InheritanceType
import java.util.HashSet
import javax.persistence.CascadeType

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
class PrefillBatch extends LObjectExtended {
  /**
   * ownerId and ownerType together identify the owner as plain strings, not a mapped relation.
   */
  @BeanProperty var ownerId: String = null
  @BeanProperty var ownerType: String = null
  /**
   * Only REFRESH cascades, so saving or deleting a batch leaves its items alone; the set starts
   * empty, not null, so items can be added at once.
   */
  @BeanProperty @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = javax.persistence.FetchType.LAZY, targetEntity = classOf[JobItem]) var jobItems: java.util.Set[JobItem] = new HashSet[JobItem]
}

object PrefillBatch extends Crud[PrefillBatch]
