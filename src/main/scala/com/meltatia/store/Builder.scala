package com.meltatia.store

import net.liftweb.json.Serialization.write
import net.liftweb.json.JsonParser.parse
import com.meltatia.util.logging.Logging
import com.meltatia.model.enums.EnumSerializer
import net.liftweb.json.{MappingException, DefaultFormats}

/** Useful when the object will take part in a stream of events.
  * Injecting the Builder can serialize and deserialize to JSON.
  */

trait Builder[A <: Storable] extends Logging {
  /**
   * EnumSerializer is added so enum fields survive both marshall and unmarshall, since write and
   * extract use these implicit formats.
   */
  implicit val formats = DefaultFormats + EnumSerializer

  /** Produce a JSON version of the supplied instance.
    */
  def marshall(instance:A):String = write(instance)

  /** Produce an instance of type A from its JSON
    * representation, or None if it cannot be mapped.
    */
  def unmarshall(text:String)(implicit m:Manifest[A]):Option[A] = {
    trace("unmarshalling %s".format(text))
    try {
      val instance = parse(text).extract[A]
      Some(instance)
    }
    catch {
      // Only MappingException becomes None; any other exception from parse or extract reaches the
      // caller.
      case ex:MappingException => {
        val gripe = "unable to unmarshall %s from %s".format(m.erasure.getCanonicalName, text)
        warn(gripe)
        None
      }
    }
  }
}
