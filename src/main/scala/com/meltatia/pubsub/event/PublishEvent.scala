package com.meltatia.pubsub.event

import com.meltatia.pubsub.Channel
import com.meltatia.pubsub.message.Message

/**
 * nodeId, Channel and Message "envelope" for PubSub operations
 */
case class PublishEvent(
    nodeId : String,
    channel : Channel,
    message : Message,
    subscriberCountCallback : Long => Any
) extends MessagingEvent
