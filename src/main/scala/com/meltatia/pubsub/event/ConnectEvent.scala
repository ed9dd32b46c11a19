/*
 * Field-less messaging event that QueueingPubSub passes to its parent handler.
 */
package com.meltatia.pubsub.event

case class ConnectEvent() extends MessagingEvent
