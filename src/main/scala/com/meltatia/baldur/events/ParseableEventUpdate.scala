/*
 * Companions mix this in so that fromJson turns JSON text into their message case class through
 * lift-json extraction. Unparseable text or fields that don't match the class are logged with the
 * class name and the raw text, and null comes back.
 */
package com.meltatia.baldur.events

import net.liftweb.json._
import com.meltatia.util.logging._

import reflect.Manifest

trait ParseableEventUpdate[EventType >: Null <: EventUpdateMessage] extends Logging {
  def fromJson( s: String )( implicit m: Manifest[EventType] ): EventType = {
    implicit val formats = DefaultFormats
    try {
      val json = JsonParser.parse( s )
      json.extract[EventType]
    } catch {
      case e: JsonParser.ParseException => {
        error("Couldn't parse the %s message: %s".format(m.erasure.getSimpleName, s))
        return null
      }
      case e: MappingException => {
        error("Incorrect %s message. %s".format(m.erasure.getSimpleName, s))
        return null
      }
    }
  }
}
