/*
 * Builds DBank reports and checks the CSV they write into the configured temp directory, plus the
 * text form of a single record. A report file has a header, one line per record and a trailer with
 * the record count.
 */
package com.meltatia.model.dbank

import java.io.File
import scala.io.Source
import org.junit.Test
import org.junit.Assert._
import org.joda.time.DateTime
import com.meltatia.config.CoreConfig
import com.meltatia.util.{Money, TimeSource}

/** A DBank report built record by record is written as a CSV file into dBank.tempdir. */
class DBankReportTest {

  @Test def reportWithRecordsIsWrittenAsCsvWithHeaderRecordsAndTrailer() {
    val report = DBankReport.factory.newDBankReport("job-1", new DateTime(2026, 12, 8, 0, 0, 0, 0, TimeSource.easternTimeZone))
    // The name carries the report date as eight digits followed by 20 word characters.
    assertTrue(report.fileName.matches("DBank_12082026_\\w{20}\\.csv"))
    // getNextIndex gives 1 here and 2 for the next record, as the lines below show.
    report.addRecord(new DBankRecord(index = report.getNextIndex, userAccount = "U-1", creditDebit = "C", amount = Money("12.50"), transactionId = "T-1"))
    report.addRecord(new DBankRecord(index = report.getNextIndex, userAccount = "U-2", creditDebit = "D", amount = Money("1234.05"), transactionId = "T-2"))
    val file = report.toCSV()
    try {
      assertEquals(new File(CoreConfig.dBankTempDir, report.fileName).getPath, file.getPath)
      val lines = Source.fromFile(file).getLines.toList
      assertEquals(4, lines.size)
      assertTrue(lines(0), lines(0).startsWith("#HD#,V01_04042012,L3,12082026,"))
      assertEquals("#TX#,1,U-1,C,12.50,T-1", lines(1))
      assertEquals("#TX#,2,U-2,D,1234.05,T-2", lines(2))
      // The trailer holds the number of records, 2.
      assertEquals("#TR#,2", lines(3))
      assertEquals(report.toFullReportString(), Source.fromFile(file).mkString)
    } finally file.delete()
  }

  @Test def amountsKeepTwoDecimalsWithoutGroupingAndDropALeadingZero() {
    def line(amount: String) = new DBankRecord(index = 7, userAccount = "U", creditDebit = "C", amount = Money(amount), transactionId = "T").toString
    assertEquals("#TX#,7,U,C,1000000.00,T\n", line("1000000"))
    // 0.5 prints as ".50", with two decimals and no leading zero, and a million prints without
    // grouping separators.
    assertEquals("#TX#,7,U,C,.50,T\n", line("0.5"))
  }
}
