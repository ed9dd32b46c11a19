/*
 * Maps rows of q_message_history with the same version and error columns as the failure entity.
 */
package com.meltatia.model.queue

import javax.persistence._
import scala.beans.BeanProperty

@Entity
@Table(name="q_message_history")
class QMessageHistory extends BaseMessage {
  @Column(name="version")
  @BeanProperty var version: Long = 0
  @Column(name="error")
  @Lob
  @BeanProperty var error: String = null
}

object QMessageHistory extends com.meltatia.model.hibernate.Crud[QMessageHistory]
