/*
 * Defines the versioned queue message entity and a companion that adds Crud support and proxied
 * behaviours.
 */
package com.meltatia.model.queue

import _root_.javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.enums.MessageState
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.queue.behavior._

@Entity
class QMessage extends BaseMessage {
    /**
     * JPA optimistic-locking counter; saving a stale copy fails instead of overwriting newer data.
     */
    @Version
    @BeanProperty
    var version: Long = _

    /**
     * Sets the new state and saves this message.
     */
    def transitionState(newState: MessageState) {
        state = newState
        save()
    }
}

object QMessage extends Crud[QMessage] with ActionProxyFactory {
    /**
     * Lets state-management methods be called directly on a QMessage, wrapping it in a new proxy
     * each time.
     */
    implicit def message2stateManagement(target: QMessage): QMessageStateManagement = proxy(new QMessageStateManagement {
        def message = target
    })

    val factory = proxy(new QMessageFactory {})
}
