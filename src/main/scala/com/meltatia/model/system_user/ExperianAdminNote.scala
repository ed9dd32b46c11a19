/*
 * Stores admin remarks about a user. createNote looks up the newest note through findLatestByUser
 * and overwrites it, so later calls replace the prior remark.
 */
package com.meltatia.model.system_user

import javax.persistence._
import com.meltatia.model.hibernate._
import com.meltatia.model.user.User

@Entity
@DiscriminatorValue("ExperianAdminNote")
class ExperianAdminNote extends AdminNote

object ExperianAdminNote extends Crud[ExperianAdminNote] {
  def findLatestByUser(user: User) =
    // Sorted newest first by creation millis; None when the user has no notes.
    findAllByUser(user).sortBy(x => x.createdAt.getMillis).reverse.headOption
  def findAllByUser(user: User) = findByHQL("from ExperianAdminNote where user = :user ", ("user", user))

  /** Overwrites the user's latest note if there is one, otherwise creates a new one. */
  def createNote(user: User, admin: AdminUser, remark: String) = {
    val note = findLatestByUser(user).getOrElse(new ExperianAdminNote)
    note.user = user
    note.creatorAdminUser = admin
    note.remark = remark
    note.saveOrUpdate
  }
}
