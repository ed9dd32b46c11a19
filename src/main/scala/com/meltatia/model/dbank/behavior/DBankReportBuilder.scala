/*
 * Assembles the parts of a DBank CSV report. Records are appended while a running count is kept,
 * and the header, trailer and file name are formatted from the report's dates. The header and
 * trailer are comma-joined lines ending in EOL, and the trailer carries the record count.
 */
package com.meltatia.model.dbank.behavior

import com.meltatia.model.dbank.{DBankReport, DBankRecord}

import com.meltatia.util.{RandomHelpers, Formatting}
import scala.collection.mutable
import DBankReport._

trait DBankReportBuilder extends Formatting {
  protected def report: DBankReport

  val dateFormat = "MMddyyyy"

  def addRecord(r:DBankRecord) {
    report.records.append(r)
    // Appending to getRecords directly would leave totalCount stale, and with it the trailer and
    // getNextIndex.
    report.totalCount = report.totalCount + 1
  }
  def getHeader:String = {
      List(
        HEAD_RECORD_TYPE,
        VERSION,
        LOYAL3_ID,
        report.givenDate.toDateString(dateFormat),
        report.currentTime.toDateString(dateFormat),
        report.currentTime.toTimeString
      ).mkString("", COMMA, EOL)
  }
  def getTrailer:String = {
    List(
      TRILER_RECORD_TYPE,
      getTotalCount
    ).mkString("", COMMA, EOL)
  }
  def getNewFileName:String = "DBank_%s_%s.csv".format(report.givenDate.toDateString(dateFormat), RandomHelpers.randomString(20,true))
  def getTotalCount:Int = {
    report.totalCount
  }
  def getNextIndex:Int = getTotalCount + 1
  def getRecords: mutable.ListBuffer[DBankRecord] = report.records


}
