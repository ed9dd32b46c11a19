package com.meltatia.pubsub.event

/**
 * Common trait to all Publisher -> Subscriber related events
 */
trait MessagingEvent
