/*
 * Registers process-wide BSON hooks so Joda DateTimes are stored as java.util.Date, and every Date
 * read back becomes a DateTime built by TimeSource from its epoch milliseconds. apply() must run
 * before any encoding or decoding that relies on these conversions.
 */
package com.meltatia.mongodb

import com.meltatia.util.logging.{Logging}
import java.util.Date
import org.bson.{Transformer, BSON}
import org.joda.time.DateTime
import com.meltatia.util.TimeSource

/**
 * This allows Joda DateTimes to be serialized or de-serialized directly into BSON DB's.
 */
object RegisterLoyal3JodaTimeConversionHelpers extends Logging {

  /**
   * Register JodaTime serializer / deserializer with the BSON encoding and decoding hooks.
   */
  def apply() {
    debug("Registering  Joda Time Scala Conversions.")

    debug("Hooking up Joda DateTime serializer.")
    BSON.addEncodingHook(encodeType, encodeTransformer)

    debug("Hooking up Joda DateTime deserializer")
    BSON.addDecodingHook(decodeType, decodeTransformer)

  }

  private val encodeType = classOf[org.joda.time.DateTime]
  private val encodeTransformer = new Transformer {
    // This trace runs once, when the transformer object is built, not on each transform call.
    trace("Encoding a JodaDateTime DateTime.")

    def transform(o: AnyRef): AnyRef = {
      o match {
        case dt: DateTime => dt.toDate
        case x => x.asInstanceOf[AnyRef]
      }
    }
  }

  private val decodeType = classOf[java.util.Date]
  private val decodeTransformer = new Transformer {
    trace("Decoding JDK Dates .")

    def transform(o: AnyRef): AnyRef = {
      o match {
        case dt: Date => TimeSource.newDateTime(dt.getTime)
        // An already converted DateTime passes through unchanged.
        case dt: DateTime => dt
        case x => x.asInstanceOf[AnyRef]
      }
    }
  }

}
