/*
 * Keeps events as JSON records in Redis and announces each change on Redis pub/sub channels. Each
 * method that changes an event first publishes a typed message on its channel, whose names come
 * from EventUpdateChannels. It then reads, modifies and rewrites the stored JSON under a key made
 * from a configured prefix and the event id. Lookups try the id first and then fall back to a scan
 * of all events by name. listen subscribes to status messages on a background thread and gathers
 * them until a timeout passes or a callback asks it to stop.
 */
package com.meltatia.baldur.events

import com.meltatia.util.logging._

import java.util.concurrent.atomic.AtomicBoolean
import org.joda.time.DateTime

import scala.collection.mutable.ListBuffer
import scala.collection.JavaConversions.bufferAsJavaList

import com.meltatia.util.TimeSource

import net.liftweb.json.{DefaultFormats, JsonParser, Serialization, parse}

import com.meltatia.config.CoreConfig

import redis.clients.jedis.JedisPubSub

class EventController(redisPool:RedisPool = new RedisPool(CoreConfig.baldurRedisHost, CoreConfig.baldurRedisPort)) extends EventUpdateChannels with Logging {
  val EVENTS_PREFIX = CoreConfig.baldurEventsBase

  def pool = redisPool

  implicit val formats = DefaultFormats

  def close() ={
    redisPool.close()
  }

  def getEvents() : List[Event]={
    val pattern=eventKey("*")
    // Keys come back as "prefix.id", and the substring drops the prefix and its dot: with prefix
    // "ev", key "ev.42" gives "42". A key whose value readEvent cannot parse makes .get throw
    // here.
    redisPool.jedisKeys(pattern).map(
               key => readEvent(key.substring(EVENTS_PREFIX.size+1)).get).toList
  }

  def getEvent(eventId:String) : Option[Event] ={  //falls back to looking the event up by its name

    readEvent(eventId) match{
       // The fallback reads every stored event, so it costs one read per key. Events without a
       // name never match.
       case None => getEvents().find(event=>event.eventName match{
                                            case Some(name) => name == eventId
                                            case None => false
                                            })
       case x    => x
    }
  }

  def addEvent(name: String, eventId:String, details: Option[String]=None) = {
    // The record is keyed by eventId and not by name, so adding an id that already exists
    // overwrites it.
    val msg = AddEventMessage(messageId, eventName = Some(name), eventId = eventId, details = details)
    sendEventMessage(msg, ADD_EVENT)
    val evt = Event(eventName = Option(name), eventId = eventId, details = details, opensAt = None, closesAt = None, admissionStamp = None)
    storeEvent(name, evt)
  }

  def updateEvent(eventId: String, details: String, name: Option[String] = None) = {
    val msg = UpdateEventMessage(messageId, eventId, details = details)
    // The update message is published before the existence check, so it goes out even when the
    // exception below is thrown.
    sendEventMessage(msg, UPDATE_EVENT)
    val existing = getEvent(eventId)

    if(existing.isEmpty){
      val message="Can't update event: %s.  Does not exist in Baldur event store.".format(eventId)
      error(message)
      throw new RuntimeException(message)
    }
    // eventName.get throws if the stored event has no name.
    val eventName = existing.get.eventName
    val evt = existing.get.copy(details = Some(details))
    storeEvent(eventName.get, evt)
  }

  def openEvent(eventId: String, open: DateTime, close: DateTime, stamp: String, details: Option[String] = None) = {
    val msg = OpenEventMessage(messageId, eventId = eventId, opensAt = open.toString, closesAt = close.toString, stamp = stamp, details = details)
    sendEventMessage(msg, OPEN_EVENT)

    val existing = getEvent(eventId)
    val name = existing.get.eventName
    // Details are the new ones if given, else the existing ones; if neither exists, Option(null)
    // gives None. A new Event is built here instead of a copy, so any field not passed takes
    // Event's default. existing.get throws for an unknown id.
    val evt = Event(eventName = name, eventId = existing.get.eventId, details = Option(details.getOrElse(existing.get.details.getOrElse(null))), opensAt = Some(open.toString), closesAt = Some(close.toString), admissionStamp = Some(stamp))
    storeEvent(name.get, evt)
  }

  def closeEvent(eventId: String) = {
    val msg = CloseEventMessage(messageId, eventId = eventId)
    sendEventMessage(msg, CLOSE_EVENT)
    getEvent(eventId) match{
      case Some(evt) =>  {
        // closesAt is set to the current time from TimeSource. For an unknown id the message is
        // still sent but nothing is stored.
        val update = evt.copy(closesAt = Some(TimeSource.newDateTime.toString))
        storeEvent(evt.eventName.get, update)
      }
      case None =>
    }

  }

  def cancelEvent(eventId: String): Unit = {
    val msg = CancelEventMessage(messageId, eventId = eventId)
    sendEventMessage(msg, CANCEL_EVENT)
    // map is used only for its side effect; an unknown id does nothing after publishing.
    getEvent(eventId) map { event =>
      val cancelledEvent = event.copy(cancelled = Some(true))
      storeEvent(event.eventName.get, cancelledEvent)
    }
  }

  def adjustFlowRate(rate: Int, eventId: Option[String] = None, currentTicketNr:Option[Long]=None) = {
    val msg = SetFlowRateMessage(messageId, flowRate = rate, eventId = eventId, currentTicketNr = currentTicketNr)
    // Only publishes; no stored event changes.
    sendEventMessage(msg, SET_FLOW_RATE)
  }

  def removeEvent(eventId: String) ={
    val msg = RemoveEventMessage(messageId, eventId = eventId)
    sendEventMessage(msg, REMOVE_EVENT)

    // Deletes by the exact id key, with no fallback to a name lookup.
    removeStoredEvent(eventId)
  }

  /**
   *  Listens for message sent by Baldur for the amount of time specified
   *  @param ms the number of milliseconds to listen for Baldur status messages
   */
  def listen(ms : Long) : List[String] = {
    // This callback never asks to stop, so listening always runs the full ms.
    def cb(message : String) = false
    listen(ms, cb)
  }

  /**
   *  Listens for message sent by Baldur for the amount of time specified or until the callback returns true
   *  @param ms the number of milliseconds to listen for Baldur status messages
   *  @param callback invoked when messages come in.  If it returns true, stop listening.
   */
  def listen(ms : Long, callback : Function[String, Boolean]) : List[String] = {
    val messages = new ListBuffer[String]()
    // Atomic because it is set on the subscriber thread and read by the polling loop on the
    // caller's thread.
    val stopListening = new AtomicBoolean(false)

    val pubSub = new JedisPubSub(){
                   def onPSubscribe(pattern : String, subscribedChannels : Int) = {}
                   def onPUnsubscribe(pattern : String, subscribedChannels : Int) = {}
                   def onUnsubscribe(channel : String, subscribedChannels : Int) = {}
                   def onSubscribe(channel : String, subscribedChannels : Int) = {}
                   override def onPMessage(pattern : String, channel : String, message : String) : Unit = {
                     messages.synchronized { messages.add(message) }
                     // Once a callback returns true the flag stays set, so later messages cannot
                     // clear it.
                     if (callback.apply(message)) stopListening.set(true)
                   }
                   def onMessage(channel : String, message : String)  = {
                     messages.synchronized { messages.add(message) }
                     if (callback.apply(message)) stopListening.set(true)
                   }
                 }
    new Thread(new Runnable(){
      def run(){
        redisPool.jedisPSubscribe(pubSub, CoreConfig.baldurStatusMsgBase)
      }
    }).start
    debug("Listening for %d ms for baldur status updates or until stopped".format(ms))
    var timeLeft = ms
    // Polls in 100 ms steps, so the wait rounds up: ms=250 leaves 150, then 50, then -50, about
    // 300 ms in total.
    while(stopListening.get == false && timeLeft > 0){
      Thread.sleep(100)
      timeLeft -= 100
    }
    debug("Done.  Got %d messages".format(messages.synchronized { messages.size }))
    redisPool.jedisPUnsubscribe(pubSub, CoreConfig.baldurStatusMsgBase)
    // Gives the subscriber thread 30 ms after unsubscribing before the list is copied.
    Thread.sleep(30)
    messages.synchronized { messages.toList }
  }


  private def readEvent(eventId: String) : Option[Event] = {
    val key = eventKey(eventId)
    trace("Trying to read event: %s".format(key))
    val value = redisPool.jedisGet( key )
    // A null from jedisGet means the key is absent. Parse errors are logged and also give None, so
    // callers cannot tell a missing event from a malformed one.
    if( value == null ){
      None
    }else{
      implicit val formats = DefaultFormats
      try{
        Some(parse(value).extract[Event])
      }catch{
        case pe: JsonParser.ParseException => {
          error("Could not parse the JSON for the IPO offer. Key: " + key)
          None
        }
        case x: Throwable => {
          error("Could not parse the IPO offer: " + x)
          None
        }
      }
    }
  }
  private def storeEvent(name: String, event: Event) = {
    val json = Serialization.write(event)
    val key = eventKey(event.eventId)
    redisPool.jedisSet(key, json)
  }

  private def removeStoredEvent(eventId : String) = {
    val key = eventKey(eventId)
    redisPool.jedisDel(key)
  }

  private def sendEventMessage(msg: EventUpdateMessage, channel:String) = {
    val json = Serialization.write(msg)
    redisPool.jedisPublish(channel, json)
  }

  /**
   * getEvents passes "*" here to build the glob pattern for the key scan.
   */
  private def eventKey(eventId:String) : String = "%s.%s".format(EVENTS_PREFIX, eventId)

  /**
   * Returns the current value, then increments it, so the first id is "0".
   */
  private def messageId: String = {
    val ret = nextMessageId
    nextMessageId = nextMessageId +1
    ret.toString
  }
  private var nextMessageId : Long = 0
}
