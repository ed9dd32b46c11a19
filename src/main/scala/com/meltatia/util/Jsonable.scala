package com.meltatia.util

import net.liftweb.json._
import net.liftweb.json.ext._
import scala.math.BigDecimal._
import scala.collection.JavaConversions._
import net.liftweb.json.Serialization._
import logging.Logging

/**
 * Provides a mixin for automatically supporting JSON conversions.
 *
 * It uses the Lift JSON library to perform an reflection-based
 * conversion to/from Objects.
 */
trait Jsonable {

  implicit val formats = net.liftweb.json.DefaultFormats ++ JodaTimeSerializers.all + new MoneySerializer + new SharesSerializer
  
  /**
   * Converts this object into JSON
   *
   * @return JSON representation of this object
   */
  def toJson: String = net.liftweb.json.Serialization.write(this)
}

object Jsonable extends Logging {

  /**
   * This adds MoneySerializer and SharesSerializer, as the trait's formats do, so toJson and
   * marshall render the same value in the same way.
   */
  implicit val formats = net.liftweb.json.DefaultFormats ++ JodaTimeSerializers.all + new MoneySerializer + new SharesSerializer

  /**
   * Facility to convert Object to JSON strings
   *
   * @param target object to convert
   * @return JSON representation of target
   */
  def marshall(target: AnyRef): String = write(target)

  /**
   * Facility to convert simple objects from JSON strings
   *
   * @param text JSON string
   * @param m reference to target class
   * @return object of type A
   */
  def unmarshall[A](text: String)(implicit m: Manifest[A]): Option[A] = {
    try {
      // The whole input text is written to the trace log.
      trace("unmarshalling %s".format(text))
      val instance = JsonParser.parse(text).extract[A]
      Some(instance)
    } catch {
      // Only MappingException is mapped to None. Any other exception propagates to the caller.
      case ex: MappingException => {
        debug("unable to unmarshall value => %s".format(text))
        debug("stack trace", ex)
        None
      }
    }
  }

}
