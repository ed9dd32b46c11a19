// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.query

import java.sql.{Connection, PreparedStatement, ResultSet, Statement}
import scala.collection.mutable.ListBuffer

/**
 * Builds plain JDBC queries.
 */
class SqlQueryFactory extends QueryFactory {
  def apply(connection: Connection, query: String, params: Any*): Query = new SqlQuery(connection, query, params: _*)
}

/**
 * A JDBC prepared statement. A parameter that is a collection (e.g. a Seq or a Set given for `in (?)`)
 * takes one `?` per element; any other parameter takes one `?`.
 */
class SqlQuery(connection: Connection, query: String, params: Any*) extends Query {

  /** The SQL with each collection's `?` widened to one `?` per element, and the values in bind order. */
  private lazy val (sql, values) = {
    val out = new StringBuilder
    val bound = new ListBuffer[Any]
    var next = 0
    var quote: Option[Char] = None
    for (c <- query) {
      quote match {
        case Some(q) =>
          out += c
          if (c == q) quote = None
        case None if c == '\'' || c == '"' =>
          out += c
          quote = Some(c)
        case None if c == '?' && next < params.size =>
          params(next) match {
            case many: Iterable[_] =>
              out ++= Seq.fill(many.size)("?").mkString(",")
              bound ++= many
            case one =>
              out += '?'
              bound += one
          }
          next += 1
        case None =>
          out += c
      }
    }
    (out.toString, bound.toList)
  }

  private def prepare(generatedKeys: Boolean): PreparedStatement = {
    val statement =
      if (generatedKeys) connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
      else connection.prepareStatement(sql)
    for ((value, i) <- values.zipWithIndex) {
      value match {
        case d: BigDecimal => statement.setBigDecimal(i + 1, d.bigDecimal)
        case v => statement.setObject(i + 1, v)
      }
    }
    statement
  }

  def select[A](f: ResultSet => A): Seq[A] = {
    val statement = prepare(false)
    try {
      val rs = statement.executeQuery()
      try {
        val rows = new ListBuffer[A]
        while (rs.next()) rows += f(rs)
        rows.toList
      } finally rs.close()
    } finally statement.close()
  }

  def execute(): Int = {
    val statement = prepare(false)
    try statement.executeUpdate() finally statement.close()
  }

  def insert(): Long = {
    val statement = prepare(true)
    try {
      statement.executeUpdate()
      val keys = statement.getGeneratedKeys
      try {
        keys.next()
        keys.getLong(1)
      } finally keys.close()
    } finally statement.close()
  }
}
