/*
 * Finder methods for the items of one statement, each a Hibernate criteria query filtered by the
 * statement's id, ordered by customerPlacedAt ascending and cast to a list of StatementItem.
 * Order, fee, canceled and all items differ only in which item class is queried. pendingItems
 * works in two steps: raw SQL picks the ids, then a criteria query loads those rows.
 */
package com.meltatia.model.statement.behavior

import com.meltatia.model.querulous.Querulous._
import com.meltatia.model.statement._
import org.hibernate.criterion.{Order, Restrictions}

trait StatementFinders {
  /**
   * Supplied by the class that mixes this in; every query here keys on its id.
   */
  protected def statement:Statement

  def orderItems: java.util.List[StatementItem] =
    OrderStatementItem.criteria("statement.id" -> statement.id)
      .addOrder(Order.asc("customerPlacedAt"))
      .list.asInstanceOf[java.util.List[StatementItem]]

  def orderFeesItem: java.util.List[StatementItem] =
    FeeStatementItem.criteria("statement.id" -> statement.id)
      .addOrder(Order.asc("customerPlacedAt"))
      .list.asInstanceOf[java.util.List[StatementItem]]

  // Items of this statement that settle after the statement's end date
  def pendingItems: java.util.List[StatementItem] = {
    val query = """
      SELECT si.id
      FROM statement_items si, statements s
      WHERE s.id = ?
       AND si.statement_id = s.id
       AND si.settlement_date > s.end_date
      """
    // Ids are read as strings and turned into an Object array, the form Restrictions.in takes.
    val ids = select(query,statement.id) { row => row.getString(1)}.toArray[AnyRef]
    // With no matching ids, a new empty list is returned and the criteria query is skipped, so no
    // IN clause with zero values is built.
    if (ids.isEmpty) return new java.util.ArrayList[StatementItem]()

    StatementItem.criteria("statement.id" -> statement.id)
      .addOrder(Order.asc("customerPlacedAt"))
      .add(Restrictions.in("id",ids))
      .list.asInstanceOf[java.util.List[StatementItem]]
  }

  def canceledItems: java.util.List[StatementItem] =
    CanceledStatementItem.criteria("statement.id" -> statement.id)
      .addOrder(Order.asc("customerPlacedAt"))
      .list.asInstanceOf[java.util.List[StatementItem]]

  def allItems: java.util.List[StatementItem] =
    StatementItem.criteria("statement.id" -> statement.id)
      .addOrder(Order.asc("customerPlacedAt"))
      .list.asInstanceOf[java.util.List[StatementItem]]

}
