package com.meltatia.util.snapshot

import Snapshot._
import com.meltatia.util.Jsonable

case class Snapshot(
    /** The bundle of tables that belong to the snapshot */
    tables: List[TableSnapshot],
    ids: Map[String, String] = Map(),
    isNormalized: Boolean = false) extends Jsonable {

  /**
   * Tables with no rows don't count, so a snapshot can list tables and still be empty.
   */
  def isEmpty: Boolean = {
    val tablesWithRows = tables.filter(!_.rows.isEmpty)
    tablesWithRows.isEmpty
  }

  /**
   * Dump the snapshot to a file, as a feature or as JSON
   */
  def writeTo(filename : String, format : String = "json") {
  	val output = 
  	if(format == "feature") 
  		this.toFeature
  	else
  		this.toJson
  	val outputStream = new java.io.FileOutputStream(filename)
  	val printWriter  = new java.io.PrintWriter(outputStream)
  	printWriter.println(output)
  	// The writer buffers, and closing only the underlying stream would not flush it, so this flush
  	// must come first.
  	printWriter.flush
  	outputStream.close
  }

  /**
   * A missing name gives an empty table rather than failing. With duplicate names, the first one
   * wins.
   */
  def findTableByName(tableName: String): TableSnapshot = {
    (tables.filter(_.tableName == tableName) headOption).getOrElse(TableSnapshot(tableName, Nil))
  }
  
  def sorted : Snapshot = { 
    val sortedTables = tables.map(_.sorted)
    // The copy keeps ids but takes the default isNormalized of false.
    Snapshot(sortedTables, ids)
  }
}

/**
 * Helpers.
 */
object Snapshot {
  
  /** The value in place of a null value */
  val none = "null"
  
  /** Wraps a `Snapshot` in a `SnapshotNormalizer`. */
  implicit def normalizer(snapshot: Snapshot) = new SnapshotNormalizer(snapshot)

  /** Adds `toFeature` to the `Snapshot` class. */
  implicit def rich(snapshot: Snapshot): RichSnapshot = new RichSnapshot(snapshot)

  /** Wraps a `Snapshot` in a `SnapshotDiffTool`. */
  implicit def diffTool(snapshot: Snapshot) = new SnapshotDiffTool(snapshot)
}
