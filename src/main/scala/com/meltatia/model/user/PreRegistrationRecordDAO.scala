/*
 * Stores and retrieves pre-registration records in a MongoDB collection through a Salat DAO with
 * String ids. Every method builds a one-field query on the e-mail address field, so the address
 * acts as the lookup key.
 */
package com.meltatia.model.user

import com.meltatia.model.user.action.PreRegistrationRecord
import com.meltatia.model.user.mongo.PreRegistrationMongoDBManager
import com.novus.salat.dao.SalatDAO
import com.novus.salat.global._
import com.mongodb.casbah.Imports._
import com.mongodb.WriteConcern
import com.meltatia.model.user.mongo.PreRegistrationMongoDBManager._

object  PreRegistrationRecordDAO extends SalatDAO[PreRegistrationRecord,String] (collection = PreRegistrationMongoDBManager.getPreRegistrationCollection){

  def findRecordByEmailAddress(emailAddress: String): Option[PreRegistrationRecord] = {
    findOne(MongoDBObject(PRE_REGISTRATION_FIELD_EMAIL_ADDRESS -> emailAddress ))
  }

  /**
   * Removes every document with this address, not only the first one.
   */
  def deleteRecordByEmailAddress(emailAddress: String): Unit = {
    remove(MongoDBObject(PRE_REGISTRATION_FIELD_EMAIL_ADDRESS -> emailAddress))
  }

  // Inserts the record, or replaces the one stored under the same e-mail address
  def upsertPreRegistration(record: PreRegistrationRecord) = {
    val q = MongoDBObject(PRE_REGISTRATION_FIELD_EMAIL_ADDRESS -> record.emailAddress)
    // With multi=false at most one matching document is replaced, and with upsert=true a new one
    // is inserted when none matches.
    update(q, record, upsert=true, multi=false, wc = new WriteConcern())
  }

}
