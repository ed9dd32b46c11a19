/*
 * Maps rows of q_message_failures: the inherited message fields plus a version number and an error
 * text.
 */
package com.meltatia.model.queue

import javax.persistence._
import scala.beans.BeanProperty

@Entity
@Table(name="q_message_failures")
class QMessageFailure extends BaseMessage {
  @Column(name="version")
  @BeanProperty var version: Long = 0
  @Column(name="error")
  @Lob
  @BeanProperty var error: String = null
}

object QMessageFailure extends com.meltatia.model.hibernate.Crud[QMessageFailure]
