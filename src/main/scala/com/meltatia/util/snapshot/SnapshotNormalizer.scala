/*
 * Rewrites a snapshot so that UUID row ids become stable names of the form table_rowNumber, and
 * every column holding a rewritten UUID gets the same name through one shared id map. normalize
 * seeds that map with external ids, then runs normalizeTable over every table in repeated passes.
 * A table's first column is only renamed once no other column is flagged isUuid, so a table's
 * references must be resolved before its own ids, and later passes carry renames across tables.
 * verifyTablesNormalized then throws, after logging the offending columns, if any UUID remains.
 */
package com.meltatia.util.snapshot

import com.meltatia.util.logging.Logging

import scala.collection.immutable.Map
import scala.collection.JavaConversions._
import scala.Predef._

protected case class SnapshotNormalizer(snapshot: Snapshot) extends Logging {

  def hasUuid(table: TableSnapshot): Boolean = {
    // True if any column in any row is flagged isUuid; a table with no rows gives false.
    table.rows.map(row => row.columns.map(column => column.isUuid)).flatten.foldLeft(false)(_ || _)
  }

  def normalizeRow(tableName: String, rowNum: Int, row: RowSnapshot, ids: java.util.HashMap[String, String], normalizeIdColumn: Boolean): RowSnapshot = {
    var index = -1
    val columns = row.columns.map { column =>
      val value = column.value.getOrElse(null)
      index += 1
      // Example: the row at rowNum 2 of table users becomes "users_2", and its old value is stored
      // in ids so matching values anywhere are replaced.
      val result = if (index == 0 && normalizeIdColumn && column.isUuid) {
        val normalizedId = "%s_%s".format(tableName, rowNum)
        trace("normalizing id: %s#%s = %s".format(tableName, value, normalizedId))
        ids.put(value, normalizedId)
        ColumnSnapshot(column.name, Option(normalizedId), column.changed, column.previousValue)
      } else if (ids.containsKey(value)) {
        ColumnSnapshot(column.name, Option(ids.get(value)), column.changed, column.previousValue)
      } else {
        column
      }
      result
    }
    RowSnapshot(columns)
  }

  def normalizeTable(ids: java.util.HashMap[String, String], table: TableSnapshot): TableSnapshot = {
    // the id column is only rewritten when no other column still holds a UUID
    val valueRows = table.rows.map(row => RowSnapshot(row.columns.tail))
    val valueTable = TableSnapshot(table.tableName, valueRows)

    val normalizeIdColumn = !hasUuid(valueTable)
    var rowNum = -1
    // Rows are numbered in sorted order; the result is sorted again because renamed ids can change
    // that order.
    val rows = table.sorted.rows.map { row =>
      rowNum += 1
      normalizeRow(table.tableName, rowNum, row, ids, normalizeIdColumn)
    }
    TableSnapshot(table.tableName, rows).sorted
  }

  def verifyTablesNormalized(tables: Map[String, TableSnapshot]) {
    val tableCount = tables.filter(entry => hasUuid(entry._2)).size
    if (tableCount > 0) {
      val tableList: Iterable[TableSnapshot] = tables.map(entry => entry._2)

      def uuidColumnsInRow(table: TableSnapshot, row: RowSnapshot): List[String] = {
        row.columns.map(column => if (column.isUuid) {
          column.name

        } else {
          null
        }).filter(s => s != null).toList
      }

      val uuidColumns = tableList.map(table => (table.tableName -> table.rows.map(row => uuidColumnsInRow(table, row)).flatten.toSet.toList)).filter(entry => !entry._2.isEmpty).toMap

      warn("Columns Contains UUIDs")
      warn("------------------------------------")
      uuidColumns.foreach { entry =>
        warn(entry._1)
        entry._2.foreach(columnName => warn("  - %s".format(columnName)))
      }

      val gripe = "ERROR! unable to normalize the following tables: %s".format(uuidColumns.map(entry => entry._1).mkString(", "))
      warn(gripe)
      throw new RuntimeException(gripe)
    }

  }

  def normalize(externals: Map[String, String] = Map()): Snapshot = {
    if (snapshot.isNormalized) {
      return snapshot
    }
    // These tables are left out of the result entirely.
    val tablesToIgnore = List("sessions", "ipo_opt_ins")
    var tables = snapshot.tables.filterNot(tablesToIgnore contains _.tableName).map(table => table.tableName -> table).toMap

    val ids = new java.util.HashMap[String, String]()
    // External ids whose key is a local row id are skipped, so local rows keep their own generated
    // names.
    val localIds = snapshot.tables.map(table => table.rows.map(row => row.id)).flatten
    externals.filter(entry => !localIds.contains(entry._1)).foreach(entry => ids.put(entry._1, entry._2));
    trace(ids.map(entry => "%s = %s".format(entry._1, entry._2)).mkString("\n"))
    // keep normalizing until the number of tables holding UUIDs stops changing for three passes
    var previousCount = -1
    var tableCount = 0
    var attempts = 0
    // The count is taken before each pass, so even when no table has UUIDs the loop runs four
    // passes before attempts reaches 3.
    while (attempts < 3) {
      if (previousCount == tableCount) {
        attempts += 1
      } else {
        attempts = 0
      }
      previousCount = tableCount
      tableCount = tables.filter(entry => hasUuid(entry._2)).size
      tables = tables.map(entry => (entry._1 -> normalizeTable(ids, entry._2)))
    }
    verifyTablesNormalized(tables)
    val tableList = tables.map(entry => entry._2).toList.sortWith((a, b) => (a.tableName < b.tableName))
    // The returned snapshot carries the full id map, external entries included.
    Snapshot(tableList, ids.toMap)

  }

}
