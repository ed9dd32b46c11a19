/*
 * Checks that Snapshots.main writes exactly one new snapshot-*.json into the working directory,
 * and that the file, read back with Snapshots.loadFile, holds a row the test inserted through
 * plain JDBC. Files present before the run are subtracted from those after, so leftovers from
 * earlier runs are not counted. The row is keyed by a fresh UUID, and the finally block deletes it
 * and closes the connection whether or not the assertions pass.
 */
package com.meltatia.util.snapshot

import java.io.File
import java.sql.DriverManager
import java.util.UUID
import org.junit.Test
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.config.CoreConfig

/** Snapshots' main writes a JSON snapshot of every table of the database to the working directory. */
class SnapshotsTest {
  /**
   * listFiles returns null when the directory can't be read; Option turns that into an empty set.
   */
  def snapshotFiles = Option(new File(".").listFiles).getOrElse(Array[File]())
    .filter(f => f.getName.startsWith("snapshot-") && f.getName.endsWith(".json")).toSet

  @Test def mainWritesTheRowsOfEachTable() {
    TestServices.hibernate
    val id = UUID.randomUUID.toString
    val value = "snapshot-test-" + id
    val properties = CoreConfig.hibernateProperties
    val connection = DriverManager.getConnection(properties("hibernate.connection.url"),
      properties("hibernate.connection.username"), properties("hibernate.connection.password"))
    val before = snapshotFiles
    try {
      val insert = connection.prepareStatement("insert into config_entries (id, name, value, created_at) values (?, 'snapshot.test', ?, now())")
      insert.setString(1, id)
      insert.setString(2, value)
      insert.executeUpdate()
      Snapshots.main(Array())
      val written = snapshotFiles -- before
      assertEquals(1, written.size)
      // The new snapshot files are deleted even when loadFile throws.
      val snapshot = try Snapshots.loadFile(written.head.getPath) finally written.foreach(_.delete())
      val rows = snapshot.findTableByName("config_entries").rows.filter(_.id == id)
      // created_at is expected as the literal [PRESENT] rather than a timestamp, and the unset
      // updated_at as None; the expected column order differs from the insert's column order.
      assertEquals(List(List("id" -> Some(id), "created_at" -> Some("[PRESENT]"), "updated_at" -> None,
        "name" -> Some("snapshot.test"), "value" -> Some(value))), rows.map(_.columns.map(c => c.name -> c.value)))
      // A table the test never touched must also appear, showing that tables beyond config_entries
      // are written.
      assertTrue(snapshot.tables.exists(_.tableName == "PrefillBatch_JobItem"))
    } finally {
      val delete = connection.prepareStatement("delete from config_entries where id = ?")
      delete.setString(1, id)
      delete.executeUpdate()
      connection.close()
    }
  }
}
