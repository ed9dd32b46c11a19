/*
 * Open payload with opensAt, closesAt and stamp kept as plain strings and optional details, parsed
 * from JSON.
 */
package com.meltatia.baldur.events

case class OpenEventMessage(
    messageId: String, eventId:String, opensAt:String, closesAt:String, stamp:String, details:Option[String]) extends EventUpdateMessage
object OpenEventMessage extends ParseableEventUpdate[OpenEventMessage]
