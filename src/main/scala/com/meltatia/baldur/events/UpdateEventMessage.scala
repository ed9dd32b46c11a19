/*
 * Update payload with required eventId and details strings, parsed from JSON by its companion.
 */
package com.meltatia.baldur.events

case class UpdateEventMessage(messageId: String, eventId:String, details:String) extends EventUpdateMessage
object UpdateEventMessage extends ParseableEventUpdate[UpdateEventMessage]
