/*
 * Message carrying an id plus a single text payload.
 */
package com.meltatia.pubsub.message

case class StringMessage(override val id: String, val text: String) extends Message
