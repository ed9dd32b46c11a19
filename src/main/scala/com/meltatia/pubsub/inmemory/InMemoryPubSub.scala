/*
 * Keeps each channel's SubscribeEvents in an in-memory map and delivers every published message by
 * calling receive on each one synchronously. The BasePubSub handler overrides drive it: subscribe
 * appends the event, unsubscribe drops the node's entries on that channel, and publish reports the
 * subscriber count before delivering. All three share getSubscriptionList, which creates a
 * channel's empty list on first lookup. Connect events are ignored.
 */
package com.meltatia.pubsub.inmemory

import com.meltatia.pubsub.Channel
import com.meltatia.pubsub.BasePubSub
import com.meltatia.pubsub.event.PublishEvent
import com.meltatia.pubsub.event.SubscribeEvent
import com.meltatia.pubsub.event.UnsubscribeEvent
import com.meltatia.pubsub.event.ConnectEvent
import scala.collection.JavaConversions._
import com.meltatia.util.logging.Logging

// Subscribers are kept per channel in memory and receive published messages directly.
class InMemoryPubSub extends BasePubSub with Logging {
    start
  
    /**
     * Lists keep subscribe order, so delivery follows that order, and a node subscribed twice
     * receives each message twice.
     */
    private val subscriptions = new java.util.HashMap[Channel, java.util.List[SubscribeEvent]]()

    /* ignore these types of events in the current implementation */
    protected[pubsub] override def handleConnect(event: ConnectEvent): Unit = {}
    
    protected[pubsub] override def handlePublish(event: PublishEvent) : Unit = {
        trace("publishing: %s".format(event))
        val subscriptionList = getSubscriptionList(event.channel)
        trace("found %d subscribers".format(subscriptionList.size()))
        // Runs before delivery and also for zero subscribers; with three subscribers the callback
        // gets 3L.
        event.subscriberCountCallback(subscriptionList.size().toLong)
        for (subscriber <- subscriptionList) {
            trace("publishing to subscriber: %s".format(subscriber.nodeId))
            subscriber.receive(event.channel, event.message)
        }
    }
    
    protected[pubsub] override def handleSubscribe(event: SubscribeEvent) : Unit = {
        this.synchronized {
            trace("subscribing to channel %s: %s".format(event.channel, event.nodeId))
            val subscriptionList = getSubscriptionList(event.channel)
            subscriptionList.add(event)
        }
    }

    protected[pubsub] override def handleUnsubscribe(event: UnsubscribeEvent) : Unit = {
        trace("unsubscribing node, %s, from all lists".format(event.nodeId))
        val subscriptionList = getSubscriptionList(event.channel)
        // The filter builds a separate collection first, so removing from the live list does not
        // disturb this loop.
        for (e <- subscriptionList.filter{subscriber => subscriber.nodeId == event.nodeId}) {
            subscriptionList.remove(e)
        }
    }

    /**
     * Returns the live stored list, which callers mutate directly.
     */
    protected def getSubscriptionList(channel: Channel): java.util.List[SubscribeEvent] = {
        var subscriptionList = subscriptions.get(channel)
        if (subscriptionList == null) {
            subscriptionList = new java.util.ArrayList[SubscribeEvent]()
            subscriptions.put(channel, subscriptionList)
        }
        subscriptionList
    }
    
    
    /**
     * True once any channel was looked up, even by publish or unsubscribe, and even if its list is
     * empty.
     */
    def isSubscribed = subscriptions.size > 0
    def isConnected = true

}

/**
 * A ready-made shared instance.
 */
object InMemoryPubSub extends InMemoryPubSub {
}
