/*
 * Maps the tokens table with single-table inheritance. The string type column picks the mapped
 * class for each row, and plain Token rows carry the value Token.
 */
package com.meltatia.model.user

import org.joda.time.DateTime
import javax.persistence._

import scala.beans.BeanProperty

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.{LObjectExtended }
import org.hibernate.annotations.Type

@Entity @Table(name="tokens")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue("Token")
class Token extends LObjectExtended {

	@Column(name="guid")
	@BeanProperty var guid : String = _

	@Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
	@Column(name="expires_at") 
	@BeanProperty var expiresAt : DateTime = _ 

	/**
	 * A Scala Boolean initialised with _ starts as false, so a new token reads as unused and
	 * unsuccessful until these are set.
	 */
	@Column(name="used") 
	@BeanProperty var used : Boolean = _ 

	@Column(name="success")
	@BeanProperty var success : Boolean = _ 

	@Column(name="ipaddr")
	@BeanProperty var ipaddr : String =	_

	// PolymorphUserType reads and writes this single Polymorph value through two columns, one
	// holding an id and one holding a type.
	@Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
    @org.hibernate.annotations.Columns(
            columns = Array(
                    new Column(name="tokenable_id"),
                    new Column(name="tokenable_type")
    ))
    @BeanProperty var tokenable : Polymorph = _
}

object Token extends Crud[Token]
