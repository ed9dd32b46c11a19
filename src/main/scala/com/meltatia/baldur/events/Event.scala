/*
 * Immutable event record in which only eventId is required; cancelled defaults to Some(false).
 */
package com.meltatia.baldur.events

case class Event (
    eventName: Option[String]
  , eventId: String
  , details: Option[String]
  , opensAt: Option[String] = None
  , closesAt: Option[String] = None
  , admissionStamp: Option[String] = None
  , cancelled: Option[Boolean] = Some(false)
)
