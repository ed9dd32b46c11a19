/*
 * Reads Lift request parameters and tag attributes, with per-thread override maps taking
 * precedence. withTestParams and withAttributes install a map only while their callback runs and
 * restore the previous one afterwards, so nested calls unwind correctly. getDateParam parses
 * MM/dd/yyyy in the eastern zone and moves the result to the start or end of that day.
 */
package com.meltatia.web

import net.liftweb.http.S
import net.liftweb.util.Helpers._
import com.meltatia.util.DateCalculating._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging

object ParamAware extends Logging {
  /**
   * Each thread starts with an empty map, so lookups fall through to the live request.
   */
  private val paramOverrides = new ThreadLocal[Map[String, String]] {
    override def initialValue(): Map[String, Nothing] = Map()
  }
  private val attributeOverrides = new ThreadLocal[Map[String, String]] {
    override def initialValue(): Map[String, Nothing] = Map()
  }

  def params = paramOverrides.get()

  def withTestParams[T](pairs: Map[String, String])(callback: => T): T = {
    val original = paramOverrides.get
    // The override replaces the whole map rather than merging, so keys outside pairs fall back to
    // S.param.
    paramOverrides.set(pairs)
    try {
      callback
    } catch {
      // The exception is logged and rethrown unchanged, and the finally block still restores the
      // earlier map.
      case e => {
          warn("caught exception, %s, while handling ParamAware".format( e.getMessage ), e)
          throw e
      }
    } finally {
      paramOverrides.set(original)
    }
  }

  def withAttributes(pairs: (String, String)*)(callback: => Any) {
    val original = attributeOverrides.get
    attributeOverrides.set(pairs.toMap)
    try {
      callback
    } finally {
      attributeOverrides.set(original)
    }
  }
}

//A helper for dealing with Lift params and attributes
trait ParamAware {
  def displayDateFormat = DateTimeFormat forPattern "MM/dd/yyyy" withZone( TimeSource.easternTimeZone )

  def param( key:String ) : Option[String] = {
    ParamAware.paramOverrides.get.get(key) match {
      case Some(x) => Some(x)
      case None => S.param(key).toOption
    }
  }

  def intParam( key:String ) : Option[Int] = {
    // Both a missing key and a non-numeric value throw inside tryo, so either gives no value.
    tryo {
      (param(key) map {_.toInt}).get
    }
  }

  def attribute(key: String): Option[String] = {
    ParamAware.attributeOverrides.get.get(key) match {
      case Some(x) => Some(x)
      case None => S.attr(key).toOption.map(_.toString)
    }
  }

  def getDateParam( paramName:String, isEndOfDay:Boolean = false ) : Option[DateTime] = {
    if( param(paramName).isDefined && !param(paramName).get.isEmpty ) {
      try {
        val result = displayDateFormat.parseDateTime( param(paramName).get )
        if( isEndOfDay ) {
          Some( toEndOfDay( result ) )
        } else {
          Some( toBeginningOfDay( result ) )
        }
      } catch {
        //TODO: log the exception
        case _ => None
      }
    } else None
  }
}
