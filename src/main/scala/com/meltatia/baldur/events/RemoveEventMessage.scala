/*
 * Remove payload naming a single event; its companion parses it from JSON text.
 */
package com.meltatia.baldur.events

case class RemoveEventMessage(messageId: String, eventId:String) extends EventUpdateMessage 
object RemoveEventMessage extends ParseableEventUpdate[RemoveEventMessage]
