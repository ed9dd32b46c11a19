/*
 * Flow-rate payload with a required Int flowRate and optional eventId and currentTicketNr, parsed
 * from JSON.
 */
package com.meltatia.baldur.events

case class SetFlowRateMessage(
    messageId: String, flowRate:Int, eventId:Option[String], currentTicketNr:Option[Long]) extends EventUpdateMessage
object SetFlowRateMessage extends ParseableEventUpdate[SetFlowRateMessage]
