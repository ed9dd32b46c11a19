/*
 * Supplies the pre-registration collection from the shared loyal3Db database. Joda time conversion
 * helpers are registered once, when the object is first initialised.
 */
package com.meltatia.model.user.mongo

import com.meltatia.mongodb.{RegisterLoyal3JodaTimeConversionHelpers, MongoDbFactory}

object PreRegistrationMongoDBManager {
  val PRE_REGISTRATION_COLLECTION_NAME = "pre_registrations"

  val PRE_REGISTRATION_FIELD_EMAIL_ADDRESS = "emailAddress"

  val PRE_REGISTRATION_INDICES = List(PRE_REGISTRATION_FIELD_EMAIL_ADDRESS)

  RegisterLoyal3JodaTimeConversionHelpers()

  def getDb = loyal3Db

  lazy val loyal3Db = MongoDbFactory.loyal3Db

  def getPreRegistrationCollection = {
    val collection = getDb(PRE_REGISTRATION_COLLECTION_NAME)
    // Runs ensureIndex on each listed field on every call, before the collection is returned.
    PRE_REGISTRATION_INDICES.foreach {
      index =>
        collection.ensureIndex(index)
    }
    collection
  }
}
