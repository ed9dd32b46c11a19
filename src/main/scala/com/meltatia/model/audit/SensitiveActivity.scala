/*
 * Stores audit records of sensitive actions with JPA in the single sensitive_activities table,
 * where the string in the type column picks which subclass each row loads as. Plain strings map to
 * one column each and details to a large object. Creator and owner each span an id and a type
 * column through a custom Hibernate user type. adminUser joins lazily through admin_user_id.
 */
package com.meltatia.model.audit

import com.meltatia.model.hibernate.{Crud, NullPolymorph, Polymorph}
import beans.BeanProperty
import org.hibernate.annotations.{Columns, Type}
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.audit.behavior.{SensitiveActivityFactory}
import com.meltatia.model.system_user.AdminUser

object SensitiveActivity extends Crud[SensitiveActivity] {
  val factory = new SensitiveActivityFactory {}
}
@Entity
@Table(name = "sensitive_activities")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "SensitiveActivity")
class SensitiveActivity extends LObjectExtended{

  @Column(name = "state")
  @BeanProperty
  var state : String = null

  @Column(name = "reason")
  @BeanProperty
  var reason : String = null

  @Lob
  @Column(name = "details")
  @BeanProperty
  var details : String = null

  @Column(name = "action")
  @BeanProperty
  var action : String = null

  @Column(name = "archived_email_oid")
  @BeanProperty
  var archivedEmailOid : String = null

  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(
    new Column(name = "creator_id"),
    new Column(name = "creator_type")
  ))
  /**
   * creator starts as NullPolymorph but owner starts as null, so code reading an unset owner must
   * handle null.
   */
  @BeanProperty
  var creator: Polymorph = NullPolymorph

  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(
    new Column(name = "owner_id"),
    new Column(name = "owner_type")
  ))
  @BeanProperty
  var owner: Polymorph = null

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "admin_user_id")
  var adminUser: AdminUser = null

}
