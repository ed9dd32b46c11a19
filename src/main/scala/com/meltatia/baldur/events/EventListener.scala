/*
 * Receives event-control messages from Redis pattern subscriptions on a background thread and
 * turns each into a call on an abstract hook that a subclass implements.
 * startListeningForEventChanges starts a daemon thread that runs redisPool.jedisPSubscribe with
 * jedisPubSub, then waits until the pattern-subscribe callback sets the shared listening flag or
 * the thread dies. onPMessage picks the hook by comparing the channel name to the constants from
 * EventUpdateChannels and parses the JSON with the matching message type's fromJson.
 * stopListeningForEventChanges unsubscribes only while listening is true.
 */
package com.meltatia.baldur.events
import com.meltatia.util.logging.Logging
import net.liftweb.json._
import org.joda.time.DateTime
import redis.clients.jedis.JedisPubSub

abstract class EventListener extends EventUpdateChannels with  Logging {
  implicit val formats = DefaultFormats

  def redisPool:RedisPool

  def eventAdded(event:Event)

  def eventUpdated(event:Event)

  def eventOpened(eventId:String, opensAt:DateTime, closesAt:DateTime, stamp:String, details:Option[String])

  def eventClosed(eventId:String)

  def eventRemoved(eventId:String)

  def flowRateChange(rate:Int, eventId:Option[String], ticketNr:Option[Long])

  def eventCancelled(eventId:String)

  /**
   * Stays null until startListeningForEventChanges runs, and is replaced on each call.
   */
  var _subscribeThread:Thread = null

  var jedisPubSub:JedisPubSub = new JedisPubSub(){
    override def onPSubscribe(pattern:String, subscribedChannels: Int) {
      debug("PSUB: " + pattern)
      // The wait loop in startListeningForEventChanges polls this flag.
      listening = true
    }

    override def    onPMessage(pattern: String, channel: String, message: String) {
      debug("***> Got (pattern=%s, channel=%s) message: %s".format(pattern, channel, message))
      // Matches the concrete channel, not the pattern, by exact string equality, and the first
      // equal constant wins.
      if (ADD_EVENT == channel){
        val addEventMsg = AddEventMessage.fromJson(message)

        // A null parse result is dropped with no hook call and no log line.
        if (null != addEventMsg) {
          info("Received new event: %s".format(addEventMsg.eventId))
          val evt = Event(addEventMsg.eventName,
            addEventMsg.eventId,
            addEventMsg.details)
          eventAdded(evt)
        }
      } else if (UPDATE_EVENT == channel) {
        val ueMsg = UpdateEventMessage.fromJson(message)

        if (null != ueMsg) {
          info("Received update to event: %s".format(ueMsg.eventId))
          // Update messages carry no name, so the name is None and the details are always wrapped
          // in Some.
          val evt = Event(None,
            ueMsg.eventId,
            Some(ueMsg.details))
          eventUpdated(evt)
        }
      } else if (OPEN_EVENT == channel){
        val opMsg = OpenEventMessage.fromJson(message)
        if (null != opMsg) {
          info("Received open event message for: %s".format(opMsg.eventId))
          val opensAt = new DateTime(opMsg.opensAt)
          val closesAt = new DateTime(opMsg.closesAt)
          val admissionStamp = opMsg.stamp
          val details = opMsg.details

          eventOpened(opMsg.eventId, opensAt, closesAt, admissionStamp, details)
        }
      } else if (CLOSE_EVENT == channel) {
        val ceMsg = CloseEventMessage.fromJson(message)
        if (null != ceMsg) {
          info("Received close event message for: %s".format(ceMsg.eventId))
          eventClosed(ceMsg.eventId)
        }
      } else if (REMOVE_EVENT == channel) {
        val reMsg = RemoveEventMessage.fromJson(message)
        if (null != reMsg) {
          info("Received remove event message for: %s".format(reMsg.eventId))
          eventRemoved(reMsg.eventId)
        }
      } else if (SET_FLOW_RATE == channel) {
        val fcMsg = SetFlowRateMessage.fromJson(message)
        if (null != fcMsg) {
          // A missing eventId or ticket number shows as "n/a" in the log only, and the hook gets
          // the Options unchanged.
          info("Received flow rate change message.  Rate = %d, event=%s, ticketNr=%s.".format(fcMsg.flowRate,
            fcMsg.eventId.getOrElse("n/a"),
            fcMsg.currentTicketNr.map(_.toString).getOrElse("n/a")))
          flowRateChange(fcMsg.flowRate, fcMsg.eventId, fcMsg.currentTicketNr)
        }
      } else if (CANCEL_EVENT == channel) {
        val ceMsg = CancelEventMessage.fromJson(message)
        if (null != ceMsg) {
          info("Received cancel event message for: %s".format(ceMsg.eventId))
          eventCancelled(ceMsg.eventId)
        }
      } else {
        // A channel that matches no constant is logged and its message is ignored.
        error("Unknown message on baldur control channel: " + channel)
      }
    }

    override def onPUnsubscribe(pattern:String, subscribedChannels: Int) {
      debug("PUNSUB: " + pattern)
      // Clearing the flag makes stopListeningForEventChanges do nothing until the next subscribe
      // confirmation.
      listening = false
    }

    override def onMessage(channel: String, message: String){

    }

    override def onSubscribe(channel: String, subscribedChannels: Int){

    }

    override def onUnsubscribe(channel: String,subscribedChannels: Int){

    }

  }

  /**
   * Volatile because the subscriber thread writes it while the calling thread reads it in the wait
   * loop and in stop.
   */
  @volatile var listening = false

  def startListeningForEventChanges() {
    info("Subscribing to event control messages.")
    _subscribeThread = new Thread(new Runnable(){
      def run() {
        try {
          debug("********* Starting Subscriber !!!!! ************")
          redisPool.jedisPSubscribe(jedisPubSub, subscriptionChannels)
          debug("********* Stopped Subscriber !!!!! ************")
        } catch {
          // Only the exception message is logged and the thread then ends, so the wait loop exits
          // because the thread is dead, and listening is never set.
          case e: Exception => error("Error on subscription thread! " + e.getMessage)
        }
        debug("No longer subscribed to control messages...")
      }
    })
    // As a daemon thread, the subscriber does not keep the JVM alive.
    _subscribeThread.setDaemon(true)
    // After the start, the caller polls every 10 ms until listening turns true or the thread has
    // died.
    _subscribeThread.start()

    // wait until the subscription has been confirmed
    while(!listening && _subscribeThread.isAlive) Thread.sleep(10)
  }

  def stopListeningForEventChanges() {
    debug("Unsubscribing from control messages.")
    if (listening) {
      redisPool.jedisPUnsubscribe(jedisPubSub, subscriptionChannels)
    }
  }
}
