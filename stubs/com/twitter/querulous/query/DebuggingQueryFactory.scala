// Stand-in for the part of com.twitter.querulous that this project calls (the library is on no registry).
// Written from this project's callers (com.meltatia.model.querulous); not Twitter's code.
package com.twitter.querulous.query

import java.sql.Connection

/**
 * Passes each query's SQL and parameters to `log`, then builds the query with `queryFactory`.
 */
class DebuggingQueryFactory(queryFactory: QueryFactory, log: String => Unit) extends QueryFactory {
  def apply(connection: Connection, query: String, params: Any*): Query = {
    log("%s %s".format(query, params.map {
      case many: Iterable[_] => many.mkString("(", ", ", ")")
      case one => String.valueOf(one)
    }.mkString("[", ", ", "]")))
    queryFactory(connection, query, params: _*)
  }
}
