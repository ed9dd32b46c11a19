/*
 * Close payload naming a single event; its companion object parses it from JSON.
 */
package com.meltatia.baldur.events

case class CloseEventMessage(messageId: String, eventId:String) extends EventUpdateMessage

object CloseEventMessage extends ParseableEventUpdate[CloseEventMessage]
