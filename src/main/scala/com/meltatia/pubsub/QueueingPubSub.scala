/*
 * Sends publish, subscribe and unsubscribe events to their handlers while connected, and otherwise
 * hands them, tagged with this instance, to a shared message queue. Any other event goes to the
 * parent handler, and disconnecting tells the queue first.
 */
package com.meltatia.pubsub

import com.meltatia.util.logging.Logging

trait QueueingPubSub extends BasePubSub with Logging {

    /*
     * Queue that holds events raised while this PubSub is not connected.
     */
    def messageQueue : MessageQueue = MessageQueue

    import event._

    override def handleEvent(event : AnyRef) {
        event match {
            case publish @ PublishEvent(_, _, _, _) => {
                // Connection state is checked for each event, so once connected, new events skip
                // the queue.
                if (isConnected) {
                    handlePublish(publish)
                } else {
                    messageQueue.queue(this, publish)
                }
            }
            case subscribe @ SubscribeEvent(_, _, _) => {
                if (isConnected) {
                    handleSubscribe(subscribe)
                } else {
                    messageQueue.queue(this, subscribe)
                }
            }
            case unsubscribe @ UnsubscribeEvent(_, _) => {
                if (isConnected) {
                    handleUnsubscribe(unsubscribe)
                } else {
                    messageQueue.queue(this, unsubscribe)
                }
            }
            // Other events, including ConnectEvent, fall through to the parent trait's handler.
            case _ => super.handleEvent(event)
        }
    }

    override def disconnect() : Unit = {
        messageQueue.disconnect(this)
        super.disconnect()
    }

}
