/*
 * Moves the mixed-in message between states; marking it created persists it through save, while
 * marking it submitted goes through update.
 */
package com.meltatia.model.queue.behavior

import com.meltatia.model.enums._
import com.meltatia.model.queue.QMessage

trait QMessageStateManagement {

  def message: QMessage

  def markCreated() {
      message.state = MessageState.created
      message.save
  }

  def markSubmitted() {
    message.state = MessageState.submitted
    message.update
  }

}
