/*
 * Builds a DBank report in INIT status without saving it, keeping the business date both as given
 * and as an SQL date. The file name is generated after givenDate is set, because the name embeds
 * that date.
 */
package com.meltatia.model.dbank.behavior

import com.meltatia.model.dbank.DBankReport
import com.meltatia.util.Formatting
import org.joda.time.DateTime
import com.meltatia.model.enums.DBankSubmissionStatus

class DBankSubmissionFactoryImpl extends DBankSubmissionFactory with Formatting {

  def newDBankReport(jobId:String, businessDate:DateTime) = {
    val report = new DBankReport
    report.jobId = jobId
    report.givenDate = businessDate
    report.businessDate = businessDate.toSqlDate
    report.fileName = report.getNewFileName
    report.submissionStatus = DBankSubmissionStatus.INIT
    report

  }

}
