package com.meltatia.auth

import com.meltatia.mongodb.MongoDbFactory;

import com.mongodb.{ DBCollection, BasicDBObject }
import com.mongodb.casbah.Imports._

import com.mongodb.casbah.commons.conversions.scala.RegisterJodaTimeConversionHelpers

import com.mongodb.casbah.MongoDB

import akka.actor.{ Actor, ActorRef }
import akka.dispatch.MessageDispatcher

import com.meltatia.config.CoreConfig._

class MongoAuthenticationLog(val AUTH_COLLECTION: String = "auth_attempts") extends AuthenticationLog {
  import Actor._

  val AUTH_LOG_DB_NAME = authLogDb

  /**
   * Creates the collection with default options on first use, so later inserts find it.
   */
  def getStore: MongoDB = {
    val db = MongoDbFactory.connection(AUTH_LOG_DB_NAME)

    if (!db.collectionExists(AUTH_COLLECTION)) {
      db.createCollection(AUTH_COLLECTION, new BasicDBObject())
    }
    db
  }

  val dbStore = getStore

  /**
   * storeActor reads collection, which reads dbStore, so dbStore must stay declared above this
   * line or it is still null here.
   */
  val storeActor: ActorRef = actorOf(new MongoStoreAttemptActor(collection)).start()

  // Registers the Joda time conversions used when storing attempts
  RegisterJodaTimeConversionHelpers()

  def storeAuthenticationAttempt(attempt: AuthenticationAttempt): Unit = {
    // The insert runs on the global dispatcher, so the caller never waits and never sees insert
    // failures.
    spawn {
      collection.insert(MongoDBObject("when" -> attempt.when,
        "username" -> attempt.username,
        "successful" -> attempt.successful,
        "remoteAddress" -> attempt.remoteAddress))
    }(MessageDispatcher.defaultGlobalDispatcher)
  }

  def collection: DBCollection = dbStore.getCollection(AUTH_COLLECTION)

}
