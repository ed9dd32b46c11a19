package com.meltatia.util.snapshot

import com.meltatia.util.logging.Logging

/**
 * With an empty column list, no row sorts before another.
 */
case class RowSorter(columnsToSortOn: List[String]) extends Logging {
  def sortFunction(a: RowSnapshot, b: RowSnapshot): Boolean = {
    trace("")
    trace("sorting on %s".format(columnsToSortOn.mkString(", ")))
    // Columns are compared in list order. A later column only decides when all earlier ones are
    // equal or null in both rows.
    for (columnName <- columnsToSortOn) {
      // Every row must hold each sort column, or head throws. A None value becomes null and sorts
      // last.
      val aValue = a.columns.filter(_.name == columnName).head.value getOrElse null
      val bValue = b.columns.filter(_.name == columnName).head.value getOrElse null

      trace("sorting on column, %s (%s, %s)".format(columnName, aValue, bValue))

      if (aValue == null && bValue == null) {
        // both blank
        trace("  - values both null.  skipping to next column")
      } else if (aValue == null) {
        // a's blank, it should be last (return false)
        trace("  - a null.  b must be first")
        return false
      } else if (bValue == null) {
        // b's blank, it should be last (return true)
        trace("  - b null.  a must be first")
        return true
      } else {
        val delta = aValue compareTo bValue
        if (delta < 0) {
          trace("  - a comes before b")
          // a is first
          return true
        } else if (delta > 0) {
          trace("  - b comes before a")
          // b is first
          return false
        } else {
          // same
          trace("  - skipping to next (%d)".format(delta))
        }
      }
    }
    trace("  - looks like they're the same")
    false // they're the same, so neither comes first
  }
}
