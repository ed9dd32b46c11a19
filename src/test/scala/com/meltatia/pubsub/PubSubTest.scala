/*
 * Exercises both PubSub implementations through roundTrip, which subscribes and then republishes
 * until the publish reports a subscriber. It returns the first pair received together with that
 * count. Fresh channel names from IdFactory keep runs from seeing each other's messages. The
 * Baldur test registers an EventListener that queues added and removed notices, then drives
 * BaldurController and expects both notices in order.
 */
package com.meltatia.pubsub

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}
import org.junit.Test
import org.junit.Assert._
import org.joda.time.DateTime
import com.meltatia.baldur.events.{BaldurController, Event, EventListener}
import com.meltatia.config.CoreConfig
import com.meltatia.pubsub.inmemory.InMemoryPubSub
import com.meltatia.pubsub.message.{Message, StringMessage}
import com.meltatia.pubsub.redis.RedisPubSub
import com.meltatia.util.IdFactory

/** A subscriber receives what is published on its channel, in memory and over Redis; Baldur's listener hears its controller. */
class PubSubTest {

  /**
   * A def, so each call builds a channel with a new id; two calls give two distinct channels.
   */
  def channel = Channel("h6-" + IdFactory.generateId(), classOf[StringMessage])

  /** subscribes to channel, then publishes until a subscriber counts; returns what arrived and the count */
  def roundTrip(pubSub: PubSub, channel: Channel, message: Message): ((Channel, Message), Long) = {
    val received = new LinkedBlockingQueue[(Channel, Message)]
    val counts = new LinkedBlockingQueue[Long]
    // Each delivery is queued so that the test thread can wait for it with a timeout.
    pubSub.subscribe(channel) { (c, m) => received.put((c, m)) }
    var count = 0L
    val deadline = System.currentTimeMillis + 20000
    // Publishing repeats until a count above zero comes back or 20 seconds pass, since the
    // subscription may not be active yet when subscribe returns. Each attempt waits up to 10
    // seconds for the count callback, and a timed-out poll gives null, which unboxes to 0 and
    // keeps the loop going.
    while (count == 0 && System.currentTimeMillis < deadline) {
      pubSub.publishWithSubscriberCount(channel, message) { n => counts.put(n) }
      count = counts.poll(10, TimeUnit.SECONDS)
      if (count == 0) Thread.sleep(200)
    }
    (received.poll(10, TimeUnit.SECONDS), count)
  }

  @Test def inMemoryDeliversToTheChannelsSubscriberOnly() {
    val pubSub = new InMemoryPubSub
    // Two channels: the message goes to c, and the subscriber of other must hear nothing.
    val (c, other) = (channel, channel)
    val elsewhere = new LinkedBlockingQueue[Message]
    pubSub.subscribe(other) { (_, m) => elsewhere.put(m) }
    val message = StringMessage("1", "hello")
    // The expected count is 1, the channel's own subscriber only.
    assertEquals(((c, message), 1L), roundTrip(pubSub, c, message))
    assertTrue(pubSub.isSubscribed)
    // Waits 200 ms on the other channel; null means nothing arrived there.
    assertNull(elsewhere.poll(200, TimeUnit.MILLISECONDS))
  }

  @Test def redisCarriesTheMessageAsJsonToTheSubscriber() {
    // Connects to the Redis host and port from CoreConfig.
    val pubSub = RedisPubSub(CoreConfig.jedisHost, CoreConfig.jedisPort)
    val c = channel
    val message = StringMessage("2", "over redis")
    assertEquals(((c, message), 1L), roundTrip(pubSub, c, message))
    assertTrue(pubSub.isConnected)
  }

  @Test def baldurListenerHearsTheControllersMessages() {
    val heard = new LinkedBlockingQueue[String]
    // Only added and removed notices are recorded; every other callback does nothing.
    val listener = new EventListener {
      def redisPool = BaldurController.pool
      def eventAdded(event: Event) { heard.put("added " + event.eventId) }
      def eventUpdated(event: Event) {}
      def eventOpened(eventId: String, opensAt: DateTime, closesAt: DateTime, stamp: String, details: Option[String]) {}
      def eventClosed(eventId: String) {}
      def eventRemoved(eventId: String) { heard.put("removed " + eventId) }
      def flowRateChange(rate: Int, eventId: Option[String], ticketNr: Option[Long]) {}
      def eventCancelled(eventId: String) {}
    }
    val id = IdFactory.generateId
    // Listening starts before the event is added so that the added notice cannot be missed.
    // Stopping is done in finally.
    listener.startListeningForEventChanges()
    try {
      BaldurController.addEvent("event " + id, id)
      BaldurController.removeEvent(id)
      // Two polls of up to 10 seconds each; a notice that never arrives shows up as null in the
      // list.
      assertEquals(List("added " + id, "removed " + id), List.fill(2)(heard.poll(10, TimeUnit.SECONDS)))
    } finally listener.stopListeningForEventChanges()
  }
}
