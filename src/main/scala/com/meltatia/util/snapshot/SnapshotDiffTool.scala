package com.meltatia.util.snapshot

import com.meltatia.util.logging.Logging

/** Compute the difference between two Snapshot instances.
  *
  * Because all of the data structures are immutable, there may be implementation opportunities
  * for performance improvements. For example, if a certain table snapshot is physically the same
  * object as the corresponding table snapshot in the previous state, then we don't need to check
  * individual rows, because there won't be any differences.
  *
  */
case class SnapshotDiffTool(snapshot: Snapshot) extends Logging {
  protected def diffRow(row: RowSnapshot, earlierRow: RowSnapshot): RowSnapshot = {
    // index walks earlierRow.columns in step, so both rows must list columns in the same order,
    // and earlierRow needs at least as many columns as row.
    var index = -1
    val columns = row.columns.map(column => {
      index += 1
      if (column != earlierRow.columns(index)) {
        ColumnSnapshot(column.name, column.value, true, earlierRow.columns(index).value)
      } else {
        column
      }
    })
    val changedColumns = columns.filter(_.changed)
    if (changedColumns.isEmpty) {
      null // Exclude the row - nothing changed
    } else {
      RowSnapshot(columns)
    }
  }

  protected def diffRows(rows: List[RowSnapshot], earlierRows: List[RowSnapshot]): List[RowSnapshot] = {
    // With duplicate ids, the last row for each id wins. Rows found on one side only are returned
    // as they are, with no column flagged changed.
    val current = rows.map(row ⇒ (row.id, row)).toMap
    val earlier = earlierRows.map(row ⇒ (row.id, row)).toMap
    val ids = current.keySet.union(earlier.keySet)

    // ids is a Set, so the result does not keep input row order.
    ids.map(id ⇒ {
      val currentRow = current.get(id)
      val earlierRow = earlier.get(id)
      if (currentRow.isDefined && earlierRow.isDefined) {
        // A null from diffRow means no column changed; the filter below drops it.
        diffRow(currentRow.get, earlierRow.get)
      } else if (currentRow.isDefined) {
        currentRow.get
      } else {
        earlierRow.get
      }
    }).filter(row ⇒ row != null).toList
  }

  protected def diffTable(table: TableSnapshot, earlierTable: TableSnapshot): TableSnapshot = {
    val rows = diffRows(table.rows, earlierTable.rows)
    TableSnapshot(table.tableName, rows)
  }

  def diff(earlier: Snapshot): Snapshot = {

    // Ignore changes to these tables.
    val tablesToIgnore = List("billing_detail_versions", "organization_versions")

    // Only tables in this snapshot reach the result; tables found only in earlier are left out.
    val diffs = this.snapshot.tables.map(table ⇒ {
      val earlierTable = earlier.findTableByName(table.tableName)
      diffTable(table, earlierTable)
    }).filter(table ⇒ {
      !tablesToIgnore.contains(table.tableName)
    })
    Snapshot(diffs)
  }
}
