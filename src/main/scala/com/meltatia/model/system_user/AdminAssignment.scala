/*
 * Stores assignments of an admin user to an arbitrary model object, in one table whose type column
 * lets subclasses share it. The target is persisted as a Polymorph spread over an id column and a
 * type column. The companion's apply builds an assignment and saves it in one call.
 */
package com.meltatia.model.system_user

import javax.persistence._
import com.meltatia.model.LObject
import org.hibernate.annotations.{Columns, Type}
import com.meltatia.model.hibernate.Polymorph
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "admin_assignments")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "AdminAssignment")
class AdminAssignment extends LObjectExtended {

	@Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
	@Columns(columns=Array(new Column(name="target_id"), new Column(name = "target_type")))
	@BeanProperty
	var target: Polymorph = _

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="assigned_to")
	@BeanProperty
	var assignedTo: AdminUser = _

}

object AdminAssignment {
	def apply(user:AdminUser, target:LObject):AdminAssignment = {
			val assignment = new AdminAssignment
			assignment.assignedTo = user
			assignment.target = Polymorph.toPolymorph(target)
			// save runs before the instance is returned, unlike AdminNote.apply, which leaves
			// saving to the caller.
			assignment.save
			assignment
	}
}
