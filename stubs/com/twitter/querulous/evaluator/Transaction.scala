// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.evaluator

import java.sql.{Connection, ResultSet}
import com.twitter.querulous.query.QueryFactory

/**
 * Runs queries on one connection; `begin`, `commit` and `rollback` act on that connection.
 */
class Transaction(queryFactory: QueryFactory, connection: Connection) {

  def select[A](query: String, params: Any*)(f: ResultSet => A): Seq[A] = queryFactory(connection, query, params: _*).select(f)

  def selectOne[A](query: String, params: Any*)(f: ResultSet => A): Option[A] = select(query, params: _*)(f).headOption

  def count(query: String, params: Any*): Int = selectOne(query, params: _*)(_.getInt("count(*)")).getOrElse(0)

  def execute(query: String, params: Any*): Int = queryFactory(connection, query, params: _*).execute()

  def nextId(tableName: String): Long = insert("insert into %s values(NULL)".format(tableName))

  def insert(query: String, params: Any*): Long = queryFactory(connection, query, params: _*).insert()

  private var autoCommit = true

  def begin() {
    autoCommit = connection.getAutoCommit
    connection.setAutoCommit(false)
  }

  def commit() {
    connection.commit()
    connection.setAutoCommit(autoCommit)
  }

  def rollback() {
    connection.rollback()
    connection.setAutoCommit(autoCommit)
  }
}
