package com.meltatia.auth

/**
 * Wraps a string as a payload, and toString returns the raw string. The implicit conversions allow
 * strings and payloads to be used in place of each other.
 */
case class StringPayload(value: String) extends Payload {
  override def toString: String = value
}
object StringPayload {
  implicit def payload2string(payload: StringPayload): String = payload.value
  implicit def string2payload(value: String): StringPayload = StringPayload(value)
}
