/*
 * Captures the contents of a MySQL database over JDBC as Snapshot values, loads saved snapshots
 * back from JSON, and measures what a block of code changes in the database. takeSnapshot opens
 * one connection, lists tables with tableNames, and builds each table with snapTable. snapTable
 * orders rows with orderingFor and turns each row into column values with snapRow, which masks
 * volatile or secret values through normalizeValue. diff snapshots before and after running a
 * block and compares the two, while main writes one snapshot to a timestamped file; both read
 * connection settings from the hibernate properties.
 */
package com.meltatia.util.snapshot

import com.meltatia.util._
import com.meltatia.util.logging.Logging
import java.sql.Connection
import com.mysql.jdbc.Driver
import java.sql.DriverManager
import com.meltatia.config._
import java.sql.ResultSet

object Snapshots extends Logging {
  // Runs once, when the object is first used, so the MySQL driver is registered before any
  // connection is requested.
  DriverManager.registerDriver(new Driver())

  def loadFile(filename: String): Snapshot = {
    import net.liftweb.json._
    implicit val formats = net.liftweb.json.DefaultFormats

    val source = scala.io.Source.fromFile(filename)
    val jsonText = try source.mkString finally source.close

    JsonParser.parse(jsonText).extract[Snapshot]
  }

  /**
   * Tables are ordered by id; the join tables, which have none, by their first column.
   */
  protected def orderingFor(tableName : String) = {
    tableName match {
		// The join tables sort by "1", which SQL reads as the first selected column, because they
		// have no id column.
		case "organizations_sensitive_activities" | "invoice_line_items_tax_lot_connections" | "PrefillBatch_JobItem" | "DBankSubmission_transmission_attempts" => "1"
		case _ =>
            "id"
    }
  }

  protected def tableNames(connection : Connection) = {
    // Migration bookkeeping tables are left out of every snapshot.
    val tablesToSkip = List("plugin_schema_migrations", "schema_migrations")
    var tables = List[String]()
    val statement = connection.createStatement
    val resultSet = statement.executeQuery("show tables")
    while(resultSet.next) {
      val name = resultSet.getString(1)
      if(!tablesToSkip.contains(name)) {
       tables ::= name
      }
    }
    resultSet.close
    statement.close
    // Names are prepended as they are read, so sorting afterwards gives alphabetical order
    // whatever order the server returns.
    tables.sorted
  }

  protected def snapRow(tableName :String, resultSet: ResultSet) = {
    // Columns of these types are read as text and masked by normalizeValue. Date and time columns
    // only record whether a value is present, so snapshots taken at different moments still
    // compare equal. Any other type is left out of the row and only logged as a warning.
    val stringTypes = List("BIGINT", "BIT", "BOOLEAN", "CHAR", "DECIMAL", "DOUBLE", "INT", "TINYINT", "VARCHAR")
    val presentTypes = List("DATETIME", "DATE", "TIME", "TIMESTAMP")

    val metadata = resultSet.getMetaData
    var entries = List[ColumnSnapshot]()
    for(index <- 1 until (metadata.getColumnCount + 1)) {
      val columnName = metadata.getColumnName(index)
      val columnType = metadata.getColumnTypeName(index)

      if(stringTypes.contains(columnType)) {
        // normalizeValue passes null through, so Option turns a SQL NULL into None.
        var value = normalizeValue(tableName, columnName, resultSet.getString(index))
        entries ::= new ColumnSnapshot(columnName, Option(value))
      } else if (presentTypes.contains(columnType)) {
        var value = if (resultSet.getString(index) == null) None else Some("[PRESENT]")
        entries ::= new ColumnSnapshot(columnName, value)
      } else {
        warn("unhandled type => %s".format(columnType))
      }
    }

    // Entries are prepended in the loop, so reversing restores the table's column order.
    new RowSnapshot(entries.reverse)
  }

  def normalizeValue(tableName: String, columnName: String, value: String) = {
    val encryptedColumnNames = List(
      "crypted_password",
      "password_salt",
      "persistence_token",
      "perishable_token")

    val unidentifiableColumns = List(
      "accounts" -> "billing_detail_id",
      "trans_pod_accounts" -> "billing_detail_id",
      "tokens" -> "guid",
      "transactions" -> "pair_id",
      "users" -> "unique_name",
      "users" -> "salt")

    // The checks run in order. For example, a value ending in "==" becomes [ENCRYPTED] in any
    // column. Salt becomes [PRESENT] only in users, because the table and the column must both
    // match.
    if(value == null) {
      null
    } else if(columnName == "checksum") {
      "[CHECKSUM]"
    } else if (value.endsWith("=\n") || value.endsWith("==") ||
          encryptedColumnNames.contains(columnName)) {
      "[ENCRYPTED]"
    } else if (!unidentifiableColumns.filter(entry => entry._1 == tableName && entry._2 == columnName).isEmpty) {
      "[PRESENT]"
    } else {
      value
    }
  }

  protected def snapTable(connection : Connection, tableName : String ) = {

    // query table contents
    val sql = "select * from %s order by %s".format(tableName, orderingFor(tableName))
    val statement = connection.createStatement
    val resultSet = statement.executeQuery(sql)
    var rows = List[RowSnapshot]()

    // store results
    while (resultSet.next){
      var row = snapRow(tableName, resultSet)
      rows ::= row
    }

    // clean up
    trace("importing table, %s.  found %d rows.".format(tableName, rows.size))
    resultSet.close
    statement.close

    // Reversing restores the order given by the query's ORDER BY.
    new TableSnapshot(tableName, rows.reverse)
  }

  def takeSnapshot(
      username : String = CoreConfig.hibernateProperties.get("hibernate.connection.username").get,
      password : String = CoreConfig.hibernateProperties.get("hibernate.connection.password").get,
      url : String = CoreConfig.hibernateProperties.get("hibernate.connection.url").get) = {

    val connection = DriverManager.getConnection(url, username, password)
    val tablesToIgnore = List("q_message_failures", "q_message_history", "q_messages")
    // The connection is closed even if reading a table throws. The queue tables are left out as
    // well as the migration tables.
    val tables = try tableNames(connection).filter(t => !tablesToIgnore.contains(t)).map(t => snapTable(connection, t)) finally connection.close
    new Snapshot(tables).sorted
  }

  def diff(function : => Any ): Snapshot = {
    val username = CoreConfig.hibernateProperties.get("hibernate.connection.username").get
    val password = CoreConfig.hibernateProperties.get("hibernate.connection.password").get
    val url = CoreConfig.hibernateProperties.get("hibernate.connection.url").get

    val before = takeSnapshot(username, password, url)

    var after : Snapshot = null

    try {
      function
    } finally {
      // The after snapshot is taken even when the block throws, but the exception still
      // propagates, so no diff is returned in that case.
      after = takeSnapshot(username, password, url)
    }

    after.diff(before).normalize(before.normalize().ids)
  }

  def main(args: Array[String]): Unit = {
    val username = CoreConfig.hibernateProperties.get("hibernate.connection.username").get
    val password = CoreConfig.hibernateProperties.get("hibernate.connection.password").get
    val url = CoreConfig.hibernateProperties.get("hibernate.connection.url").get

    val snapshot = takeSnapshot(username, password, url)
    val now = TimeSource.newDateTime

    // Every field after the year is padded to two digits, so month 3 is written as 03.
    val filename = "snapshot-%d.%02d.%02d-%02d:%02d:%02d.json".format(
        now.getYear,
        now.getMonthOfYear,
        now.getDayOfMonth,
        now.getHourOfDay,
        now.getMinuteOfHour,
        now.getSecondOfMinute)

    snapshot.writeTo(filename)
  }
}
