/*
 * Runs a configured SQL query as a paged, sorted, filtered table and returns each row as a
 * column-to-text map. find picks the sort, has buildSql wrap the query in an outer SELECT with
 * WHERE, ORDER BY and LIMIT clauses, then reads each listed column, decrypting those named in
 * decrypt, and passes the map through formatter. Column names reaching the SQL go through column,
 * which rejects unknown ones.
 */
package com.meltatia.web.table

import com.meltatia.model.querulous.Querulous
import com.meltatia.security.AES
import com.meltatia.web.table.Table.Row

// Case class that represents a sort mode for a query - desc = true if descending order
case class SortMode(colName: String, desc: Boolean)

/* The setter function used to set the value and an optional list of selectable options for the value
 */

case class Setter(setter: (Table.Row, String, String) => Option[List[String]],
                  selectOptions: Option[Map[String, String]] = None)

/*
 * Table Data Manager
 */

case class Table(query: String,
                 columnNames: List[String],
                 primaryKeyCol: String,
                 defaultSort: SortMode,
                 decrypt: List[String] = List(),
                 setters: Map[String, Setter] = Map(),
                 formatter: Row => Row = in => in) {

  import Table._

  def find(sort: Option[SortMode] = None, filter: Map[String, String] = Map(),
           page: Int = DEFAULT_PAGE, rowsPerPage: Int = DEFAULT_ROWS_PER_PAGE): Seq[Row] = {

    val sortToUse = sort getOrElse defaultSort
    val sql = buildSql(query, sortToUse, filter, page, rowsPerPage)

    Querulous.select(sql) { row =>

      val raw = columnNames.map { col =>
        col -> (if (decrypt.contains(col)) new String(AES.decrypt(row.getBytes(col))) else row.getString(col))
      }.toMap

      formatter(raw)
    }
  }

  def editableFields: List[String] = setters.keys.toList

  /**
   * The base query becomes a derived table named a, so filters and sorting act on its output
   * columns.
   */
  private def buildSql(query: String, sort: SortMode, filter: Map[String, String], page: Int, rowsPerPage: Int): String = {
    val filterSql = buildFilterSql(filter)
    val sortSql = buildSortSql(sort)
    val limitSql = buildLimitQuery(page, rowsPerPage)

    "SELECT * FROM (%s) a %s %s %s".format(query, filterSql, sortSql, limitSql)
  }

  private def buildFilterSql(filter: Map[String, String]): String = {
    if (filter.isEmpty) ""
    else {
      // Values are escaped so they cannot leave the quoted literal
      val filterSubQuery = filter.map { pair =>
        // Backslashes are doubled before quotes so the added escapes are not escaped again; % and
        // _ in a value still act as LIKE wildcards.
        val value = Option(pair._2).map(_.replace("\\", "\\\\").replace("'", "''")).orNull
        "%s LIKE '%s'".format(column(pair._1), value)
      }.mkString(" AND ")
      "WHERE %s".format(filterSubQuery)
    }
  }

  private def buildSortSql(sort: SortMode): String = {
    val sql = "ORDER BY %s".format(column(sort.colName))

    if (sort.desc) "%s DESC".format(sql)
    else sql
  }

  /**
   * Pages count from zero: page 2 with 100 rows gives LIMIT 200, 100.
   */
  private def buildLimitQuery(page: Int, elements: Int) =
    "LIMIT %s, %s".format(page * elements, elements)

  private def column(name: String): String =
    // Only names in columnNames, the key column or the default sort column pass; anything else
    // throws before any SQL is built.
    if (columnNames.contains(name) || name == primaryKeyCol || name == defaultSort.colName) name
    else throw new IllegalArgumentException("Unknown column: " + name)
}

object Table {
  type Row = Map[String, String]

  val DEFAULT_PAGE          = 0
  val DEFAULT_ROWS_PER_PAGE = 100
}
