/*
 * Views a generic Event as an IPO event whose details string holds JSON, decoded lazily into
 * IpoEventDetails; the companion apply copies an existing Event's fields across.
 */
package com.meltatia.baldur.events

import net.liftweb.json._

import com.meltatia.util.logging.Logging

class IpoEvent(
    override val eventName: Option[String]
  , override val eventId: String
  , override val details: Option[String]
  , override val opensAt: Option[String]
  , override val closesAt: Option[String]
  , override val admissionStamp: Option[String]
) extends Event (
    eventName
  , eventId
  , details
  , opensAt
  , closesAt
  , admissionStamp
) with Logging {
  /**
   * Evaluated once, on first access. It is None when details is None, and also None, after
   * logging, when parsing or extraction fails.
   */
  lazy val ipoDetails : Option[IpoEventDetails] = {
    implicit val formats = DefaultFormats
    try {
      details map {
        parse(_).extract[IpoEventDetails]
      }
    } catch {
      case e: JsonParser.ParseException =>
        error("Could not parse the JSON for the IPO offer details: %s" format(e.getMessage))
        None
      // Catches any other failure, including lift-json's MappingException when the JSON lacks
      // fields that IpoEventDetails needs.
      case e =>
        error("Could not parse the IPO offer details: " + e)
        None
    }
  }
}

object IpoEvent extends Serializable {
  def apply(e: Event): IpoEvent = {
    new IpoEvent(
        e.eventName
      , e.eventId
      , e.details
      , e.opensAt
      , e.closesAt
      , e.admissionStamp
    )
  }
}
