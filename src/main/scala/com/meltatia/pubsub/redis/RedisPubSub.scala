/*
 * Bridges pub/sub events to Redis. Publishes go out as lift-json text over one shared Jedis
 * connection, while each subscribe starts a RedisSubscriber on its own daemon thread with its own
 * connection. The subscribers list is the state that subscribe, unsubscribe, disconnect and
 * isSubscribed share. Unsubscribing waits briefly for the subscriber's thread to confirm before
 * dropping it from that list.
 */
package com.meltatia.pubsub.redis

import com.meltatia.util.logging.Logging
import com.meltatia.pubsub.event.{PublishEvent, SubscribeEvent, UnsubscribeEvent, ConnectEvent}
import redis.clients.jedis.Jedis
import redis.clients.jedis.exceptions.JedisConnectionException
import net.liftweb.util.TimeHelpers._
import net.liftweb.json.DefaultFormats
import net.liftweb.json.Serialization.write
import scala.collection.JavaConversions._
import java.security.SecureRandom
import com.meltatia.pubsub.BasePubSub

case class RedisPubSub(host: String, port: Int) extends BasePubSub with Logging {

  start

  implicit val formats = DefaultFormats
  private val _jedis = new Jedis(host, port)
  private val subscribers = new java.util.ArrayList[RedisSubscriber]
  private val random = new SecureRandom

  protected[pubsub] def handleConnect(event: ConnectEvent) {
    _jedis.connect
  }

  /**
   * Blocks the caller until connected, for as long as that takes; each retry first waits 15
   * seconds plus 0 to 9 more, so between 15 and 24 seconds.
   */
  def jedis: Jedis = {
    while (!_jedis.isConnected) {
      val delay = (15.seconds + random.nextInt(10).seconds)
      info("attempting to reconnect to redis in %s seconds".format(delay))
      Thread.sleep(delay)
      try {
        _jedis.connect
        info("reconnected to redis")
      } catch {
        case e: JedisConnectionException => warn("unable to connect to redis: %s".format(e.getMessage), e)
      }
    }
    return _jedis
  }

  protected[pubsub] def handleUnsubscribe(event: UnsubscribeEvent) {
    // filter copies the matches into a new buffer, so unsubscribe can remove entries from
    // subscribers while this loop runs.
    val subscribersToUnsubscribe = subscribers.filter(subscriber => subscriber.event.channel == event.channel)
    subscribersToUnsubscribe.foreach(unsubscribe)
  }

  protected[pubsub] def handleSubscribe(event: SubscribeEvent) {
    val subscriber = new RedisSubscriber(host, port, event)
    subscribers.add(subscriber)
    val thread = new Thread(subscriber)
    thread.setName("subscriber-%s".format(event.channel.name))
    thread.setDaemon(true)
    thread.start
  }

  protected[pubsub] def handlePublish(event: PublishEvent) {
    trace("publish(%s)".format(event.toString))
    // Redis replies with the number of clients that received the message, and that count is handed
    // back through the callback.
    val subscriberCount = _jedis.publish(event.channel.name, write(event.message))
    event.subscriberCountCallback(subscriberCount)
  }

  override def disconnect = {
    // Each subscriber gets one unsubscribe attempt; the head is dropped whether or not it confirmed.
    while (!subscribers.isEmpty) {
      val subscriber = subscribers.head
      unsubscribe(subscriber)
      subscribers.remove(subscriber)
    }
    _jedis.disconnect
  }

  def unsubscribe(subscriber: RedisSubscriber) {
    subscriber.unsubscribe(subscriber.event.channel.name)
    // give the subscriber thread a short time to confirm the unsubscribe
    1.until(50).withFilter(i => subscriber.isSubscribed).foreach(j => Thread.sleep(25))
    // The polling allows up to 49 sleeps of 25 ms, about 1.2 seconds; a subscriber still
    // unconfirmed after that stays in the list.
    if (subscriber.isSubscribed) {
      warn("unable to unsubscribe from channel => %s".format(subscriber.event))
    } else {
      subscribers.remove(subscriber)
    }
  }

  def isSubscribed: Boolean = {
    // True when at least one subscriber still reports being subscribed, false for an empty list.
    return !subscribers.filter(subscriber => subscriber.isSubscribed).isEmpty
  }

  def isConnected: Boolean = {
    return _jedis.isConnected
  }

}
