/*
 * Hibernate entity for transmission_attempts that records a text log against an object of any
 * mapped type.
 */
package com.meltatia.model.trans

import com.meltatia.model.LObjectExtended
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Polymorph

@Entity
@Table(name = "transmission_attempts")
class TransmissionAttempt extends LObjectExtended {
  // The polymorphic reference is stored across two columns: the object's id and its type.
  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name = "object_id"), new Column(name = "object_type")))
  @BeanProperty var objectField: Polymorph = _

  @Column(name = "log")
  @BeanProperty var log: String = _
}
