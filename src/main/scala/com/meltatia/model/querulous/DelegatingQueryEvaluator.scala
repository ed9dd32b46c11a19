/*
 * Forwards query, count, insert, id and transaction calls unchanged to the QueryEvaluator that a
 * subclass supplies, so subclasses only decide which evaluator handles each call.
 */
package com.meltatia.model.querulous

import java.sql.ResultSet
import com.twitter.querulous.evaluator.{QueryEvaluator, Transaction}

abstract class DelegatingQueryEvaluator {
  /**
   * Evaluated afresh by each forwarding method, so an implementation may return a different
   * evaluator per call or per thread.
   */
  protected def evaluator: QueryEvaluator

  def select[A](query: String, params: Any*)(f: ResultSet => A): Seq[A] =
    evaluator.select(query, params: _*)(f)

  def selectOne[A](query: String, params: Any*)(f: ResultSet => A): Option[A] =
    evaluator.selectOne(query, params: _*)(f)

  def count(query: String, params: Any*): Int = evaluator.count(query, params: _*)

  def execute(query: String, params: Any*): Int = evaluator.execute(query, params: _*)

  def nextId(tableName: String): Long = evaluator.nextId(tableName)

  def insert(query: String, params: Any*): Long = evaluator.insert(query, params: _*)

  def transaction[T](f: Transaction => T): T = evaluator.transaction(f)
}
