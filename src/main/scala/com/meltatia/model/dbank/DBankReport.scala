/*
 * Defines a persisted report entity built from comma-separated text records, plus a companion with
 * record-type markers, amount formatting and implicit conversions that add proxied rendering and
 * building behavior. Each DBankRecord prints as one line ending in a newline. The report's
 * records, count and times are transient, so they are not stored with the entity.
 */
package com.meltatia.model.dbank

import collection.mutable.ListBuffer

import org.joda.time.DateTime

import javax.persistence._

import com.meltatia.model.hibernate.Crud
import com.meltatia.util.Money
import com.meltatia.action.ActionProxyFactory
import java.text.DecimalFormat
import com.meltatia.util.TimeSource._
import com.meltatia.model.dbank.behavior.{DBankSubmissionFactoryImpl, DBankSubmissionFactory, DBankReportBuilder, DBankReportRenderer}

object DBankReport extends Crud[DBankReport] with ActionProxyFactory {
  val HEAD_RECORD_TYPE = "#HD#"
  val TX_RECORD_TYPE = "#TX#"
  val TRILER_RECORD_TYPE = "#TR#"
  val LOYAL3_ID = "L3"
  val VERSION = "V01_04042012"
  val EOL = "\n"
  val COMMA = ","

  /**
   * Always prints two decimals, so 12.5 becomes "12.50", but values below one drop the leading
   * zero, so 0.5 becomes ".50".
   */
  val decFormat = new DecimalFormat("############.00")

  val factory: DBankSubmissionFactory = proxy(new DBankSubmissionFactoryImpl)

  /**
   * Each conversion builds a new proxied renderer, letting renderer methods be called directly on
   * a DBankReport.
   */
  implicit def report2renderer(target:DBankReport):DBankReportRenderer = proxy(new DBankReportRenderer {
    def report = target
  })

  implicit def report2builder(target:DBankReport):DBankReportBuilder = proxy(new DBankReportBuilder {
    def report = target
  })

}

class DBankRecord (
                    val recordType:String = DBankReport.TX_RECORD_TYPE,
                    val index:Long,
                    val userAccount:String,
                    val creditDebit:String,
                    val amount:Money,
                    val transactionId:String
                    ) {
  import DBankReport._
  override def toString(): String =  List(
    recordType, index, userAccount, creditDebit, decFormat.format(amount.amount), transactionId
  ).mkString("", COMMA, EOL)

}

@Entity
@DiscriminatorValue("DBankReport")
class DBankReport extends DBankSubmission {
   @transient val records =  new ListBuffer[DBankRecord]()
   @transient var totalCount = 0
   @transient val currentTime =  newDateTime
   @transient var givenDate = null.asInstanceOf[DateTime]
}
