// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.database

/**
 * Builds a [[Database]] from connection details.
 */
trait DatabaseFactory {
  def apply(dbhosts: List[String], dbname: String, username: String, password: String,
            urlOptions: Map[String, String], driverName: String): Database
}
