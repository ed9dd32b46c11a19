package com.meltatia.pubsub.event

import com.meltatia.pubsub.Channel

/**
 * nodeId and Channel "envelope" for PubSub operations
 */
case class UnsubscribeEvent(
    nodeId : String,
    channel : Channel
) extends MessagingEvent
