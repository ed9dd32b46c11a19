package com.meltatia.pubsub.event

import com.meltatia.pubsub.Channel
import com.meltatia.pubsub.message.Message

/**
 * nodeId, Channel and receiver "envelope" for PubSub operations
 */
case class SubscribeEvent(
    nodeId : String,
    channel : Channel,
    receive : (Channel, Message) => Any
) extends MessagingEvent
