/*
 * Turns a Snapshot into text: either feature-style steps with one pipe-delimited table per
 * non-empty table, or a one-line-per-table count summary.
 */
package com.meltatia.util.snapshot

import scala.collection.JavaConversions._
import com.meltatia.util.logging._

case class RichSnapshot(snapshot:Snapshot) extends Logging {

  protected def tableToFeature(table:TableSnapshot) : java.util.ArrayList[String] = {

    val buffer = new java.util.ArrayList[String]()

    buffer.add("Then I expected the following %s:".format(table.tableName))

    if ( ! table.rows.isEmpty ) {

      // Header names come from the first row only, so later rows are assumed to share its column
      // order.
      buffer.add(table.rows.head.columns.map(_.name).mkString("|", "|", "|"))

      table.rows.map(row => {
        // Changed columns print "value [expected: previous]".
        val elements = row.columns.map(_.toString)
        buffer.append(elements.mkString("|", "|", "|"))
      })

    }

    return buffer;

  }

  def toFeature:String = {

    val buffer = new java.util.ArrayList[String]()

    buffer.append("Feature:")
    buffer.append("Scenario:")

    snapshot.tables.foreach(table => {
      if ( ! table.rows.isEmpty ) {
        // JavaConversions implicitly wraps the ArrayList as a mutable Buffer.
        val tableBuffer:scala.collection.mutable.Buffer[String] = tableToFeature(table)
        buffer.appendAll(tableBuffer)
      }
    })

    return buffer.mkString("\n")

  }

  def toSummary:String = {

    // For example, "orders: 3 total [1 changed]", or "orders: empty" when a table has no rows.
    return snapshot.tables.map(table => {
      if ( ! table.rows.isEmpty ) {
        val changedRows = table.rows.filter(row => row.isChanged).size
        "%s: %d total [%d changed]".format(table.tableName, table.rows.size, changedRows)
      }
      else {
        "%s: empty".format(table.tableName)
      }
    }).mkString("\n")

  }

}
