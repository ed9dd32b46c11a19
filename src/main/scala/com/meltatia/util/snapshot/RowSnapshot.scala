/*
 * Summarizes a row snapshot as one text line: each changed column with its current and previous
 * values, or "added" when no column changed.
 */
package com.meltatia.util.snapshot

import scala.collection.JavaConversions._

case class RowSnapshot(columns:List[ColumnSnapshot]){
  def isChanged : Boolean = !columns.filter(_.changed).isEmpty

  /**
   * Takes the first column's value and throws if columns is empty or that value is absent.
   */
  def id : String = columns.head.value.get

  def toSummary: String = {
    if (isChanged) {
      val changeList = for (column <- columns.filter(_.changed)) yield {
        val value = column.value.getOrElse("{empty}")
        val previousValue = column.previousValue.getOrElse("{empty}")
        "%s=%s (previous: %s)".format(column.name, value, previousValue)
      }

      "%s: %s".format(id, changeList.mkString(", "))
    }
    else {
      "%s: added".format(id)
    }
  }
}
