/*
 * Runs an actor loop that takes each message with react and routes the four pub/sub event types to
 * abstract handlers that subclasses implement. A failure while handling one message is logged as a
 * warning, and the loop then goes on to the next message.
 */
package com.meltatia.pubsub

import com.meltatia.pubsub.event._
import com.meltatia.util.logging.Logging

abstract class BasePubSub extends PubSub with Logging {

  protected[pubsub] def handleConnect(event:ConnectEvent):Unit
  protected[pubsub] def handlePublish(event:PublishEvent):Unit
  protected[pubsub] def handleSubscribe(event:SubscribeEvent):Unit
  protected[pubsub] def handleUnsubscribe(event:UnsubscribeEvent):Unit

  override def disconnect(): Unit = {}
  final def act() = loop {
    try {
      react {
        case event: AnyRef => handleEvent(event)
        case m => warn("unexpected messsage => %s".format(m))
      }
    } catch {
      // control-flow throwables drive react/loop and must pass through
      case ce: scala.util.control.ControlThrowable => throw ce
      case error: Throwable => warn("caught an exception while attempting to handle event => %s".format(error.getMessage), error)
    }
  }

  def handleEvent(event: AnyRef): Unit = {
    event match {
      case e: ConnectEvent => {
        handleConnect(e)
      }
      case e: PublishEvent => {
        handlePublish(e)
      }
      case e: SubscribeEvent => {
        handleSubscribe(e)
      }
      case e: UnsubscribeEvent => {
        handleUnsubscribe(e)
      }
      // Any other type throws here, and act catches the exception and logs it, so the loop keeps
      // running.
      case _ => throw new RuntimeException("unexpected message => " + event)
    }
  }
}
