/*
 * Names a channel and turns JSON text received on it into an instance of the channel's message
 * class.
 */
package com.meltatia.pubsub

import net.liftweb.json._
import com.meltatia.pubsub.message.Message

case class Channel(name: String, messageType: Class[_]) {
  implicit val formats = net.liftweb.json.DefaultFormats

  override def toString() = name

  def unmarshall(text: String): Message = {
    // A manifest built from the runtime class lets lift-json extract the concrete Message subtype.
    val mf = Manifest.classType[Message](messageType)
    JsonParser.parse(text).extract(formats, mf)
  }
}
