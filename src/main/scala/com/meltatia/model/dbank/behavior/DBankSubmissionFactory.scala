/*
 * Contract for creating a DBank report for a job and a business date.
 */
package com.meltatia.model.dbank.behavior

import com.meltatia.model.dbank.DBankReport
import org.joda.time.DateTime

trait DBankSubmissionFactory {

  def newDBankReport(jobId:String, businessDate:DateTime):DBankReport
}
