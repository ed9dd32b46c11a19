/*
 * Cancel payload naming a single event; its companion parses it from JSON text.
 */
package com.meltatia.baldur.events

case class CancelEventMessage(messageId: String, eventId:String) extends EventUpdateMessage
object CancelEventMessage extends ParseableEventUpdate[CancelEventMessage]
