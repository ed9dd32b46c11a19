/*
 * Add-event payload with optional eventName and details; its companion parses it from JSON text.
 */
package com.meltatia.baldur.events

case class AddEventMessage(messageId: String, eventName: Option[String], eventId:String, details:Option[String]) extends EventUpdateMessage
object AddEventMessage extends ParseableEventUpdate[AddEventMessage]
