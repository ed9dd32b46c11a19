package com.meltatia.model.querulous

import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import com.twitter.querulous.database.DatabaseFactory
import com.twitter.querulous.query.{DebuggingQueryFactory, SqlQueryFactory}
import com.twitter.querulous.evaluator.{QueryEvaluator, StandardQueryEvaluatorFactory}

/**
 * A facade for Querulous, used as an alternative to raw JDBC.
 * <p>
 * This object uses special Querulous database factories to acquire connections through Hibernate: either from the
 * current session, or as new connections from Hibernate's connection provider.
 */
object Querulous extends DelegatingQueryEvaluator with Logging {

  /**
   * Both evaluators are built when this object first initializes, so Hibernate and CoreConfig must
   * be ready before any query runs.
   */
  private val _newConnectionEvaluator = newQueryEvaluator(new HibernateDatabaseFactory)

  private val _currentSessionEvaluator = newQueryEvaluator(new ThreadLocalSessionDatabaseFactory)

  protected def newQueryEvaluator(databaseFactory: DatabaseFactory): QueryEvaluator = {
    // The logging flag is read when each evaluator is built, not on each query.
    val queryFactory = if (CoreConfig.querulousLoggingEnabled) {
      new DebuggingQueryFactory(new SqlQueryFactory, info(_: String))
    } else {
      new SqlQueryFactory
    }

    // The connection details passed here are null; the database factory supplies the connections

    val evaluatorFactory = new StandardQueryEvaluatorFactory(databaseFactory, queryFactory)
    val dbHost: String = null
    val username: String = null
    val password: String = null
    evaluatorFactory(dbHost, username, password)
  }

  /**
   * @see #usingQueryEvaluator(com.twitter.querulous.evaluator.QueryEvaluator)
   */

  protected val temporaryEvaluator = new ThreadLocal[QueryEvaluator]

  /**
   * The evaluator set for this thread by `usingQueryEvaluator`, otherwise the one using the current session.
   */
  protected def evaluator: QueryEvaluator = {
    // Null means this thread has no usingQueryEvaluator call in progress.
    if (temporaryEvaluator.get == null) _currentSessionEvaluator else temporaryEvaluator.get
  }

  /**
   * Runs the callback with the given evaluator as this thread's evaluator, restoring the previous one afterwards.
   */
  def usingQueryEvaluator[A](queryEvaluator: QueryEvaluator)(callback: => A): A = {
    // Restoring the previous value instead of clearing it lets nested calls unwind to the outer
    // evaluator, even when the callback throws.
    val original = temporaryEvaluator.get
    try {
      temporaryEvaluator.set(queryEvaluator)
      callback
    } finally {
      temporaryEvaluator.set(original)
    }
  }

  /**
   * Makes it more clear when we are going out of our way to use a separate connection, when this would not otherwise
   * be the case.
   */
  def usingNewConnection[A](function: => A): A = {
    usingQueryEvaluator(_newConnectionEvaluator)(function)
  }
}
