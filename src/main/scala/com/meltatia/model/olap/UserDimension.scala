/*
 * Maps each row of the user_dimensions table to a JPA entity made of string columns and a
 * registration date, with a companion object extending Crud.
 */
package com.meltatia.model.olap

import beans.BeanProperty
import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "user_dimensions")
class UserDimension extends com.meltatia.model.LObjectExtended {

  @Column(name = "user_id")
  @BeanProperty
  var userId: String = _

  @Column(name = "email")
  @BeanProperty
  var email: String = _

  @Column(name = "zip")
  @BeanProperty
  var zip: String = _

  /**
   * A java.sql.Date that is null until assigned.
   */
  @Column(name = "date_registered")
  @BeanProperty
  var dateRegistered: java.sql.Date = _

  @Column(name = "full_name")
  @BeanProperty
  var fullName: String = _

  @Column(name = "user_type")
  @BeanProperty
  var userType: String = _

}

object UserDimension extends Crud[UserDimension]
