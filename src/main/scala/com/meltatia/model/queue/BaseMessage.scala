/*
 * Declares the persisted fields shared by message entities, including a lazily loaded process link
 * and a state.
 */
package com.meltatia.model.queue

import _root_.javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model._
import com.meltatia.model.enums.MessageState

@MappedSuperclass
class BaseMessage extends LObjectExtended {
    /**
     * The identifier of this message within its 'process'.
     */
    @BeanProperty
    var messageId: String = _

    @Lob
    @BeanProperty
    var payload: String = _

    @ManyToOne(fetch = FetchType.LAZY)
    @BeanProperty
    var process: QProcess = _

    /**
     * Stored by constant name, so reordering MessageState keeps stored rows valid; new messages
     * start as unknown.
     */
    @Enumerated(EnumType.STRING)
    @BeanProperty
    var state: MessageState = MessageState.unknown

    @BeanProperty
    var updatedBy: String = _
}
