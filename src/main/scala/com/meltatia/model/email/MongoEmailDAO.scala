/*
 * Maps MongoEmail records to MongoDB documents through Salat.
 */
package com.meltatia.model.email

import com.meltatia.mongodb.MongoDbFactory
import com.novus.salat.global._

/**
 * Reads and writes the archived_emails collection, with records keyed by String ids.
 */
object MongoEmailDAO extends com.novus.salat.dao.SalatDAO[MongoEmail, String](collection = MongoDbFactory.loyal3Db("archived_emails"))
