/*
 * Records which admin user each user is assigned to. The lookups feed assign, which updates the
 * user's newest assignment row rather than inserting another.
 */
package com.meltatia.model.system_user

import javax.persistence._
import com.meltatia.model.hibernate._
import com.meltatia.model.user.User

@Entity
@DiscriminatorValue("ExperianAdminAssignment")
class ExperianAdminAssignment extends AdminAssignment

object ExperianAdminAssignment extends Crud[ExperianAdminAssignment] {

  def findLatestByUser(user: User) =
    // Rows created at 100 and 250 ms yield the 250 one; None when none exist.
    findAllByUser(user).sortBy(x => x.createdAt.getMillis).reverse.headOption

  def findAllByUser(user: User) =
    // Matches by target id and type, not by entity.
    findByHQL("from ExperianAdminAssignment where target_id = :uid and target_type = 'User'", ("uid", user.id))

  /** Reuses the user's latest assignment if there is one, otherwise creates a new one. */
  def assign(user: User, assignedTo: AdminUser) = {
    val assignment = findLatestByUser(user).getOrElse(new ExperianAdminAssignment)
    assignment.target = new Polymorph(user.id, Polymorph.UserType)
    assignment.assignedTo = assignedTo
    assignment.saveOrUpdate
  }

}
