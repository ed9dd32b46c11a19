package com.meltatia.pubsub

import scala.actors.{ Actor, DaemonActor }
import com.meltatia.pubsub.event.PublishEvent
import com.meltatia.pubsub.event.SubscribeEvent
import com.meltatia.pubsub.event.UnsubscribeEvent
import com.meltatia.pubsub.message.Message

/**
 * <p>
 * Operations common to both the Publisher/Subscriber.
 * </p>
 */
trait PubSub extends DaemonActor with IdentifiableNode { this: Actor =>
  /**
   * <p>
   * Is the Publisher/Subscriber currently subscribed to any channels.
   * </p>
   */
  def isSubscribed: Boolean

  /**
   * <p>
   * Is the Publisher/Subscriber currently connected to the broker.
   * </p>
   */
  def isConnected: Boolean

  /**
   * <p>
   * Disconnect from the broker and unsubscribe from all channels.
   * </p>
   */
  def disconnect(): Unit

  /**
   * <p>
   * Publish a message on a channel.
   * </p>
   */
  def publish(channel: Channel, message: Message): Unit =
    // The count passed to the callback is ignored, so a plain publish discards it.
    publishWithSubscriberCount(channel, message)(subscriberCount => None)

  /**
   * <p>
   * Publish a message on a channel and request a count of subscribers.
   * </p>
   */
  def publishWithSubscriberCount(channel: Channel, message: Message)
                                (subscriberCountCallback: (Long) => Any): Unit =
    // Each operation is sent to this actor as an event tagged with nodeId. The call returns at
    // once, and the actor applies it later.
    this ! PublishEvent(nodeId, channel, message, subscriberCountCallback)

  /**
   * <p>
   * Subscribe on a given channel.
   * </p>
   */
  def subscribe(channel: Channel)
               (receive: (Channel, Message) => Any): Unit =
    this ! SubscribeEvent(nodeId, channel, receive)

  /**
   * <p>
   * Unsubscribe from a channel.
   * </p>
   */
  def unsubscribe(channel: Channel): Unit =
    this ! UnsubscribeEvent(nodeId, channel)

}

// vim: set ts=4 sw=4 et:
