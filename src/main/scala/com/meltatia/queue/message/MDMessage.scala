package com.meltatia.queue.message

import com.meltatia.model.enums.MessageState
import com.meltatia.model.queue.QMessage
import com.meltatia.util.{IdFactory, Jsonable}

/**
  * Message trait that specifies the id field and the Camel end point
  * where the message is handled.
  */
trait MDMessage extends Serializable {

  def id: String

  def pid: Option[String]

  /**
    * Returns the fully formed Camel end point where this Message data type is handled.
    *
    * @return the camel route
    */
  def camelEndPoint: String

  /**
    * Whether a message pertains to a "reliable" queue, or a transient fast-only queue.
    *
    * @return boolean of whether or not the message should be recovered
    */
  def reliable: Boolean

  /**
    * Creates the QMessage representation of this message.
    *
    * @param generateId Whether to auto create another fresh unique id.
    * @return the QMessage representation of this object.
    */
  def toMessage(generateId: Boolean = false): QMessage = {
    // With generateId true the QMessage gets a fresh id, but the JSON payload still holds this
    // message's own id.
    val message = new QMessage
    message.messageId = if (generateId) IdFactory.generateId() else id
    message.payload = Jsonable.marshall(this)
    // Every new QMessage starts in the created state.
    message.state = MessageState.created
    message
  }

  /**
    * Provides a default Json marshall method that most messages can use.
    */
  def toJson: String = Jsonable.marshall(this)
}
