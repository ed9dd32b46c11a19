package com.meltatia.baldur.events

import org.joda.time.DateTime
import net.liftweb.json.Serialization.write
import com.meltatia.config.{CoreConfig => MarketsConfig}

/** An IpoEventController is the backend to the API for IPOs. It provides
 *  mechanisms to add, modify, and access IPO events in the redis DB.
 */
class IpoEventController (redisPool: RedisPool = new RedisPool(MarketsConfig.baldurRedisHost, MarketsConfig.baldurRedisPort))
  extends EventController(redisPool: RedisPool){
  
  /** Gets all IPO events (strongly typed) */
  def getIpoEvents: List[IpoEvent] = getEvents().map(event => IpoEvent(event))
  
  /** Gets a specific IPO event
   *  @param eventId The id of the event
   *  @return a IpoEvent object if any, wrapped in an Option
   */
  def getIpoEvent(eventId: String):Option[IpoEvent] = 
    // Loads every event and scans them in order, returning the first one whose id matches, or
    // None.
    getIpoEvents.find(event => event.eventId == eventId)

  def addIpoEvent(name: String, eventId: String, ipoDetails: Option[IpoEventDetails]): Unit = {
    val details: Option[String] = ipoDetails.map(write(_))
    addEvent(name, eventId, details)
  }
  
  def updateIpoEvent(eventId: String, ipoDetails: IpoEventDetails): Unit = {
    // The whole merged details object is serialized and passed on, not just the changed fields.
    val updatedDetails = updateIpoDetails(eventId,  ipoDetails)
    val details:String  = write(updatedDetails)
    updateEvent(eventId, details)
  }

  /**
   * Stored details are updated with newDetails. If the event is missing or has no stored details,
   * newDetails is returned unchanged.
   */
  def updateIpoDetails(eventId: String, newDetails: IpoEventDetails): IpoEventDetails = {
    getIpoEvent(eventId).map( event => 
      event.ipoDetails.map(details =>
        details.updateWith(newDetails)
      ).getOrElse(newDetails)
    ).getOrElse(newDetails)
  }

  /**
   * Opens the event associated with the id
   */
  def openIpoEvent(eventId: String, open: DateTime, close: DateTime, stamp: String, ipoDetails: Option[IpoEventDetails]): Unit = {
    /** Merge the given details into the stored ones before opening the event */
    val updatedDetails = ipoDetails.map(details => updateIpoDetails(eventId, details))
    // With no details given, nothing is merged and None is passed on.
    openEvent(eventId, open, close, stamp, updatedDetails.map(write(_)))
  }

  override def getEvent(offer: String): Option[IpoEvent] = 
    super.getEvent(offer).map(event => IpoEvent(event))

  override def getEvents(): List[IpoEvent] = 
    super.getEvents().map(ev => IpoEvent(ev))
}

/**
 * Shared instance using the same host and port as the constructor default.
 */
object BaldurController extends IpoEventController(new RedisPool(MarketsConfig.baldurRedisHost,MarketsConfig.baldurRedisPort))
