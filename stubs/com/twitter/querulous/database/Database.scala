// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.database

import java.sql.Connection
import com.twitter.util.Duration

/**
 * Hands out JDBC connections: `open()` gives one, `close(connection)` gives it back.
 */
trait Database {
  def hosts: List[String]
  def name: String
  def username: String
  def extraUrlOptions: Map[String, String]
  def driverName: String
  def openTimeout: Duration

  def open(): Connection
  def close(connection: Connection): Unit
}
