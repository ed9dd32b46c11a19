/*
 * Moves an AchRejection from pending to handled and saves it; other statuses stay untouched and
 * unsaved.
 */
package com.meltatia.model.ach.behavior

import com.meltatia.model.ach.AchRejection

trait AchRejectionManagement {

  protected def achRejection : AchRejection

  def markAsHandled() = {
    achRejection.status match {
      case "pending" => {
        achRejection.status = "handled"
        achRejection.save
      }
      case _ => { }
    }
  }
}
