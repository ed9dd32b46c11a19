package com.meltatia.util.snapshot

/** A TableSnapshot is an immutable snapshot of a single table, containing a list of rows.
  */
case class TableSnapshot(tableName: String, rows: List[RowSnapshot]) {
  def sorter: RowSorter = {
    // Sort columns are taken from the first row only. With no rows, the sorter gets Nil.
    val columnsToSortOn = rows.headOption.
      map(row ⇒ {
      // We're not going to sort on the first column, the Id
         row.columns.tail.map(columnSnapshot ⇒ columnSnapshot.name)
         }).getOrElse(Nil)
    RowSorter(columnsToSortOn)
  }

  def sorted: TableSnapshot = {
    TableSnapshot(tableName, rows.sortWith(sorter.sortFunction))
  }
}
