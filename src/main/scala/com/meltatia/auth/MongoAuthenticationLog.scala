/*
 * Records authentication attempts in a MongoDB collection, named "auth_attempts" unless the
 * constructor is given another name. Construction opens the configured auth-log database and
 * creates the collection there if needed, starts a store actor on the shared "auth-log" actor
 * system, and registers the Joda time conversions. storeAuthenticationAttempt writes each attempt
 * as a document with the fields when, username, successful and remoteAddress. The actor performs
 * the same insert when it is sent an attempt.
 */
package com.meltatia.auth

import com.meltatia.mongodb.MongoDbFactory;

import com.mongodb.{ DBCollection, BasicDBObject }
import com.mongodb.casbah.Imports._

import com.mongodb.casbah.commons.conversions.scala.RegisterJodaTimeConversionHelpers

import com.mongodb.casbah.MongoDB

import akka.actor.{ Actor, ActorRef, ActorSystem, Props }
import scala.concurrent.Future

import com.meltatia.config.CoreConfig._

class MongoAuthenticationLog(val AUTH_COLLECTION: String = "auth_attempts") extends AuthenticationLog {
  import MongoAuthenticationLog.system

  val AUTH_LOG_DB_NAME = authLogDb

  def getStore: MongoDB = {
    val db = MongoDbFactory.connection(AUTH_LOG_DB_NAME)

    // The collection is created with empty options, and only when it is absent.
    if (!db.collectionExists(AUTH_COLLECTION)) {
      db.createCollection(AUTH_COLLECTION, new BasicDBObject())
    }
    db
  }

  val dbStore = getStore

  /**
   * This must come after dbStore, because collection reads dbStore, and dbStore would still be
   * null if this line ran first.
   */
  val storeActor: ActorRef = system.actorOf(Props(new MongoStoreAttemptActor(collection)))

  // Registers the Joda time conversions used when storing attempts
  RegisterJodaTimeConversionHelpers()

  def storeAuthenticationAttempt(attempt: AuthenticationAttempt): Unit = {
    // The insert runs on the actor system's dispatcher, and the caller returns without waiting for
    // it.
    Future {
      collection.insert(MongoDBObject("when" -> attempt.when,
        "username" -> attempt.username,
        "successful" -> attempt.successful,
        "remoteAddress" -> attempt.remoteAddress))
    }(system.dispatcher)
  }

  def collection: DBCollection = dbStore.getCollection(AUTH_COLLECTION)

}

object MongoAuthenticationLog {
  /**
   * The actor system is created on first use and is shared by every instance.
   */
  lazy val system = ActorSystem("auth-log")
}

/**
 * Stores each AuthenticationAttempt it receives in the collection, off the sender's thread.
 */
class MongoStoreAttemptActor(collection: DBCollection) extends Actor {
  def receive = {
    case attempt: AuthenticationAttempt =>
      collection.insert(MongoDBObject("when" -> attempt.when,
        "username" -> attempt.username,
        "successful" -> attempt.successful,
        "remoteAddress" -> attempt.remoteAddress))
  }
}
