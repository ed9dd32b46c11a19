/*
 * Message carrying an id plus a string-to-string parameter map.
 */
package com.meltatia.pubsub.message

case class MapMessage(override val id: String, val params: Map[String,String]) extends Message
