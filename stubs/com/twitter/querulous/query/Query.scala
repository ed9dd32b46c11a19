// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.query

import java.sql.{Connection, ResultSet}

/**
 * One SQL statement with its parameters, bound to a connection.
 */
trait Query {
  def select[A](f: ResultSet => A): Seq[A]
  def execute(): Int
  /** Runs an insert and returns the key the database generated for it. */
  def insert(): Long
}

/**
 * Builds a [[Query]] for a connection, a SQL string and its parameters.
 */
trait QueryFactory {
  def apply(connection: Connection, query: String, params: Any*): Query
}
