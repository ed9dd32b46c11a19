/*
 * Base entity for email_notifications rows, tying a user to a target of any entity type;
 * subclasses share this single table and are told apart by the type column, where base rows store
 * EmailNotification.
 */
package com.meltatia.model.email

import javax.persistence._
import scala.beans.BeanProperty
import org.hibernate.annotations.Type
import org.hibernate.annotations.Columns

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.User

@Entity
@Table(name="email_notifications")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type",discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue(value="EmailNotification")
class EmailNotification extends LObjectExtended {
  
  @ManyToOne(fetch=FetchType.LAZY)
  @JoinColumn(name="user_id")
  var user: User = null
  
  @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns=Array(new Column(name="target_id"), new Column(name="target_type")))
  @BeanProperty
  var target: Polymorph = null
  
  
}
