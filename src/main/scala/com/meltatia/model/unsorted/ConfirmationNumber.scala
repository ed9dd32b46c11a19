/*
 * Maps rows of confirmation_numbers to a JPA entity that holds a string value and an owner whose
 * entity type can vary from row to row.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import com.meltatia.model._
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.{Polymorph, Crud}
import org.hibernate.annotations.Columns
import com.meltatia.util.IdFactory
import com.meltatia.action.ActionProxyFactory

@Entity
@Table(name = "confirmation_numbers")
class ConfirmationNumber extends LObjectExtended {

  @Column(name = "value")
  @BeanProperty var value: String = _

  // the owner is stored as an id/type column pair
  @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name="owner_id"), new Column(name="owner_type")) )
  @BeanProperty var owner: Polymorph= _

}

/**
 * The companion mixes Crud, typed for this entity, with ActionProxyFactory and IdFactory.
 */
object ConfirmationNumber extends Crud[ConfirmationNumber]
with ActionProxyFactory with IdFactory
