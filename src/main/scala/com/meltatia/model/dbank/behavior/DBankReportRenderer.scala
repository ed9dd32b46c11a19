/*
 * Renders a DBank report as the header, then each record's toString, then the trailer. It returns
 * either one string or a file named after the report in the configured temp directory.
 */
package com.meltatia.model.dbank.behavior

import java.io.{RandomAccessFile, File}

import com.meltatia.config.CoreConfig
import com.meltatia.model.dbank.DBankReport
import com.meltatia.util.logging.Logging
import DBankReport._

trait DBankReportRenderer extends Logging {
  protected def report: DBankReport

  def toFullReportString():String = {
    val sb = new StringBuilder
    sb.append(report.getHeader)
    for (r <- report.getRecords) {
      sb.append(r.toString())
    }
    sb.append(report.getTrailer)
    sb.toString()
  }
  def toCSV():File = {
    val f = new File(CoreConfig.dBankTempDir, report.getFileName)

    // The old file is deleted so shorter new contents don't leave stale trailing bytes, since
    // RandomAccessFile does not truncate.
    if (f.exists()) f.delete
    f.createNewFile()
    val rf = new RandomAccessFile(f, "rw")
    try {
      rf.write(report.getHeader.getBytes)
      for (r <- report.getRecords) {
        rf.write(r.toString.getBytes)
      }
      rf.write(report.getTrailer.getBytes)
    }
    finally {
      try {
        rf.close()
      } catch {
        case e:Exception => error("IO Close failed!",e)
      }
    }
    f
  }
}
