/*
 * Maps a row of the logins table holding a user id, success flag, IP address, optional attempt
 * number and deletion time, with Crud operations on the companion.
 */
package com.meltatia.model.audit

import javax.persistence._

import scala.beans.{BeanProperty}

import org.joda.time.{DateTime} 

import com.meltatia.model.{LObjectExtended}
import com.meltatia.model.hibernate.{Crud}

import org.hibernate.annotations.{Type}

@Entity
@Table( name  = "logins")
class Login extends LObjectExtended{	   	  		  
	  @BeanProperty
	  @Column(  name = "user_id" )
	  var userId:String = null

	  @BeanProperty
	  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime")	  
	  @Column ( name = "deleted_at")
	  var deletedAt:DateTime = null
	       
	  @BeanProperty
	  @Column ( name="success")
	  /**
	   * Defaults to false, so a row whose flag is never set reads as unsuccessful.
	   */
	  var success:Boolean = false

	  @BeanProperty
	  @Column ( name = "ip_addr" )
	  var ipAddr:String = null

	  @BeanProperty
	  @Column ( name = "attempt_number" )
	  /**
	   * None means no attempt number, and the custom Hibernate type maps the Option to and from
	   * the column.
	   */
	  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption")	  
	  var attemptNumber:Option[Long] = None	  
}

object Login extends Crud[Login]{ 
  
}
