package com.meltatia.services.ach

import com.meltatia.model.ach._
import com.meltatia.model.account._
import com.meltatia.model.enums._
import com.meltatia.model.hibernate._
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.unsorted.BillingDetail
import scala.collection.JavaConverters._
import com.meltatia.config._

class NachaFileGenerator(achSubmission: AchSubmission, fundType: FundRequestSubType) {
  // Creates an ACH File for a specific FundRequestSubType (deposits or withdrawals)
  //includes header, batch records, and control records and enforces blocking factor (groups of 10 rows)
  //Assumes all ACH transactions have "Prearranged Payment or Deposits" (PPD) codes

  case class NachaCashFlowProps(clearanceAccount: String, orderProductDescription: String)

  // There are different clearance accounts and deposit descriptions
  // for deposits and withdrawals
  val NACHA_CASH_FLOW_PROPERTIES_MAP = collection.mutable.Map(
    FundRequestSubType.AchDeposit ->
      NachaCashFlowProps(
        CoreConfig.nachaDepositClearanceAcct,
        CoreConfig.nachaDepositOrderDescription),
    FundRequestSubType.AchWithdrawal ->
      NachaCashFlowProps(
        CoreConfig.nachaWithdrawalClearanceAcct,
        CoreConfig.nachaWithdrawalOrderDescription)
  )
  /**
   * Only AchDeposit and AchWithdrawal have entries; any other fund type throws
   * NoSuchElementException when the generator is constructed.
   */
  val cashFlowProperties = NACHA_CASH_FLOW_PROPERTIES_MAP(fundType)

  var creationDate = achSubmission.createdAt

  def generateDocument(): String = {

    val docLines = collection.mutable.ArrayBuffer[String]()
    docLines += generateFileHeaderRecord()
    docLines += generateBatchHeaderRecord()
    // Entries are sorted by id so the entry order and the index-based trace numbers come out the
    // same on every run over the same submission.
    val fundRequests = achSubmission.fundRequests.asScala.toList.sortBy(_.id)
    fundRequests.indices.foreach (i => {
      docLines += generatePPDEntryRecord(fundRequests(i), i)
    })
    // The batch and file control records share one stats object, so their counts, hashes and
    // totals always agree.
    val nachaFileStats = new FundRequestStats(fundRequests)
    docLines += generateBatchControlTotal(nachaFileStats)
    docLines += generateFileControlRecord(nachaFileStats)
    generateFillerLines(docLines)

    docLines.mkString("\n")
  }

  private def generateFileHeaderRecord(): String = {
    //See page OR-13 of NACHA spec
    val dateTimeText = creationDate.toString("yyMMddHHmm")
    val fileIdModifier = "A" // hardcoded to A
    val optionalReferenceCode = ""
    val immediateDestination = " %s".format(CoreConfig.nachaDestinationBankId) //must add leading space per OR-13

    "101%s%s%s%s094101%s%s%s".format(
      immediateDestination,
      CoreConfig.nachaImmediateOriginId, dateTimeText,
      fileIdModifier,
      // Note: the blocking factor ("10") is constant and hardcoded
      // Note: the format code ("1") is constant and hardcoded
      formatLeftAlign(CoreConfig.nachaDestinationBankName,23),
      formatLeftAlign(CoreConfig.nachaCompanyName,23),
      formatLeftAlign(optionalReferenceCode,8)
    )
  }

  private def generateBatchHeaderRecord(): String = {
    //See page OR-19 of NACHA spec
    val SERVICE_CLASS = 200 // mixed credit/debit batch.  all ACH batches should have this code
    val IAT_INDICATOR = "" // company discretionary data; left blank
    val ODFI_ROUTING_START = 8 //the number of digits of the routing number to include in ODFI identifier field.  Max = 8

    // A clearance account longer than 10 characters is not truncated and would shift every later
    // field.
    val companyId = "%10s".format(cashFlowProperties.clearanceAccount)

    val productDescription = formatLeftAlign(cashFlowProperties.orderProductDescription,10)

    val descriptiveDate = "" // optional to programmer
    val reservedSettlementDate = "" //reserved for data; no longer in use
    val fixedBatchNumber = 1 // should start at 1 for each file and be incremented for each batch.  Our app will consistently only generate 1 batch
    val batchNumberString = "%07d".format(fixedBatchNumber) //must be 7 digits per spec

    "5%s%s%s%sPPD%s%s%s%s1%s%s".format(
      SERVICE_CLASS,
      formatLeftAlign(CoreConfig.nachaCompanyNameShort,16), // company name
      formatLeftAlign(IAT_INDICATOR,20),
      companyId, // nacha specifies this as left padded.   Java/Scala pads by default
      productDescription,
      formatLeftAlign(descriptiveDate,6),
      creationDate.plusDays(1).toString("yyMMdd"), // The date on which the entry is to be settled.
      formatLeftAlign(reservedSettlementDate,3),
      CoreConfig.nachaDestinationBankId.substring(0,ODFI_ROUTING_START),
      batchNumberString
    )

  }

  private def generateBatchControlTotal(nachaFileStats:FundRequestStats): String = {
    //See OR-26 of NACHA spec
    val SERVICE_CLASS = 200 // mixed credit/debit batch.  all ACH batches should have this code
    // The number of digits of the routing number to include in ODFI identifier field.  This field is
    // interpreted to be the originating depository financial institution.  Max = 8
    val ODFI_ROUTING_START = 8

    // The hash sums only the first 8 digits of each routing number, the same digits written to
    // each entry's routing field.
    val entryRecordCount = "%06d".format(nachaFileStats.numFundRequests)  // a count of the entry records in this batch
    // The batch's hash is computed by taking the sum all entry routing numbers and truncating all but last 10 digits
    val routingSumHash = "%010d".format(nachaFileStats.routingSum).takeRight(10)

    val totalDebit = "%012d".format(nachaFileStats.totalDebit)
    val totalCredit = "%012d".format(nachaFileStats.totalCredit)

    // left-padded with spaces to 10 characters
    val companyId = "%10s".format(cashFlowProperties.clearanceAccount)

    val messageAuthenticationCode = " " * 19 //optional to programmer
    val reserved = " " * 6
    val odfiId = CoreConfig.nachaDestinationBankId.substring(0,ODFI_ROUTING_START)
    val fixedBatchNumber = 1 // should start at 1 for each file and be incremented for each batch.  Our app will consistently only generate 1 batch
    val batchNumberString = "%07d".format(fixedBatchNumber) //must be 7 digits per spec

    "8%s%s%s%s%s%s%s%s%s%s".format(
      SERVICE_CLASS,
      entryRecordCount,
      routingSumHash,
      totalDebit,
      totalCredit,
      companyId,
      messageAuthenticationCode,
      reserved,
      odfiId,
      batchNumberString
    )
  }

  private def generateFileControlRecord(nachaFileStats: FundRequestStats): String = {
    //See OR-27 of NACHA spec
    val extraLinesNeeded = (10 - (4 + nachaFileStats.numFundRequests) % 10) % 10
    val numLines = 4 + nachaFileStats.numFundRequests

    val batchRecordCount = "%06d".format(1) // Fixed Constant = 1.  Our code only implements one batch per file
    // the number of 10-line "blocks" in the file, including this control record
    val blockCount = "%06d".format((numLines+extraLinesNeeded)/10)
    val entryRecordCount = "%08d".format(nachaFileStats.numFundRequests) // total number of entries in all batches in the file
    // The file's hash is computed by taking the sum all entry routing numbers and truncating all but last 10 digits
    val routingSumHash = "%010d".format(nachaFileStats.routingSum).takeRight(10)

    val totalDebit = "%012d".format(nachaFileStats.totalDebit)
    val totalCredit = "%012d".format(nachaFileStats.totalCredit)

    val reserved = " " * 39

    "9%s%s%s%s%s%s%s".format(
      batchRecordCount,
      blockCount,
      entryRecordCount,
      routingSumHash,
      totalDebit,
      totalCredit,
      reserved
    )
  }

  /**
   * This runs after the file control record is appended, so docLines.size is 4 + numFundRequests,
   * the same count generateFileControlRecord pads against.
   */
  private def generateFillerLines(docLines: collection.mutable.ArrayBuffer[String]): Unit = {
    //fillers are simply added to file line count to ensure the total number of lines for file is multiple of 10
    //See OR-6 or NACHA spec
    val extraLinesNeeded = (10 - (docLines.size)%10) % 10
    (1 to extraLinesNeeded).foreach(n => docLines += "9"*94)
  }

  private def formatLeftAlign(inputString: String, length: Int): String = {
    //Left aligns the string; if it is too long, it truncates it
    val formatString = "%-" + length + "s"
    // The input is sliced before padding, so the result is always exactly length characters.
    formatString.format(inputString.slice(0,length))
  }

  private def getACHTransactionCode(billingDetail: BillingDetail): Int = {
    val CHECKING_DEPOSIT_TRANSACTION: Int = 22
    val CHECKING_WITHDRAWAL_TRANSACTION: Int = 27
    val SHARE_DEPOSIT_TRANSACTION: Int = 32
    val SHARE_WITHDRAWAL_TRANSACTION: Int = 37

    // There is no case for other fund types, so they raise a MatchError. A deposit gets the
    // withdrawal codes 27/37 and a withdrawal gets the deposit codes 22/32.
    fundType match {
      case FundRequestSubType.AchDeposit =>
        if (billingDetail.savingsAccount) {
          SHARE_WITHDRAWAL_TRANSACTION
        } else {
          CHECKING_WITHDRAWAL_TRANSACTION
        }
      case FundRequestSubType.AchWithdrawal =>
        if (billingDetail.savingsAccount) {
          SHARE_DEPOSIT_TRANSACTION
        } else {
          CHECKING_DEPOSIT_TRANSACTION
        }
    }
  }

  private def generatePPDEntryRecord(fundRequest: FundRequest, index: Int): String = {
    //See page OR-21 of NACHA spec
    val invoice : Invoice = fundRequest.invoice
    val paymentAccount: Polymorph = invoice.paymentAccount
    val externalBillingDetail = paymentAccount.toInstance[BankAccount].billingDetail

    val transactionCode = getACHTransactionCode(externalBillingDetail)
    val routingNumber = EncryptedField.encryptedField2plainText(externalBillingDetail.routingNumber)
    // The routing number must have at least 8 characters or substring throws. The last character
    // is written separately into the next field.
    val destRoutingNumber = routingNumber.substring(0,8)  //must truncate last digit to account for check sum
    val destRoutingTransitNumber = routingNumber.last
    var destAccountNumber = EncryptedField.encryptedField2plainText(externalBillingDetail.accountNumber) //must be left justified in spec
    destAccountNumber = "%-17s".format(destAccountNumber) //left align and pad destination account

    //amount must be specified in cents with no decimal point per spec
    val dollarAmount:Long = (fundRequest.dollarAmount.abs * 100).toLong // no decimal point
    // For example, 12.34 becomes "0000001234". Any fraction of a cent is cut off by toLong, and abs
    // drops the sign, so the transaction code alone carries direction.
    val amount = "%010d".format(dollarAmount)

      //for our purposes, the NACHA given field of individual_id is used to cross validate the deposit/withdrawal
      val individualId = "%-15s".format(fundRequest.nachaMarker)  // must be left justified in spec
      // "%-15s" pads but never truncates, so a nachaMarker longer than 15 characters reaches this
      // check and aborts the whole file.
      if (individualId.length > 15) {
        val msg = "Invalid individual_id = %s for fund_request %s".format(individualId, fundRequest.id)
        throw new RuntimeException(msg)
      }

      //individual name must be 22 characters
      val fullName = "%s %s".format(externalBillingDetail.firstName, externalBillingDetail.lastName)
      // Unlike the individual id, the name is silently cut to 22 characters rather than rejected.
      val name = "%-22s".format(fullName).substring(0,22) // must be left justified in spec

      // The index is zero-based, so the first entry's trace number ends in 0000000. The 8-digit
      // bank prefix matches the ODFI field in the batch header and control records.
      val traceNumber = CoreConfig.nachaDestinationBankId.substring(0,8) + "%07d".format(index)

      "6%s%s%s%s%s%s%s  0%s".format(
        transactionCode,
        destRoutingNumber,
        destRoutingTransitNumber,
        destAccountNumber,
        amount,
        individualId,
        name,
        traceNumber
      )
  }

  /**
   * Totals are taken once at construction and kept in cents as Long. Debit versus credit follows
   * each request's debitOrCredit, not the generator's fund type.
   */
  class FundRequestStats(fundRequests: List[FundRequest]) {
    var routingSum: Long = 0
    var totalCredit: Long = 0
    var totalDebit: Long = 0
    var numFundRequests: Int = fundRequests.size

    countRequests()

    private def countRequests(): Unit = {
      fundRequests.foreach(countRequest)
    }

    private def countRequest(fundRequest: FundRequest): Unit = {
      val invoice : Invoice = fundRequest.invoice
      val paymentAccount: Polymorph = invoice.paymentAccount
      val billingDetail = paymentAccount.toInstance[BankAccount].billingDetail
      val routingNumber = EncryptedField.encryptedField2plainText(billingDetail.routingNumber)
      val routingNumberInt:Long = routingNumber.substring(0,8).toLong
      routingSum += routingNumberInt
      // This uses the same abs and truncation as the entry amount, so the control totals equal the
      // sum of the entry amounts.
      val fundValueInCents = (fundRequest.dollarAmount.abs * 100).toLong
      if (fundRequest.debitOrCredit.isDebit) {
        totalDebit += fundValueInCents
      } else {
        totalCredit += fundValueInCents
      }
    }
  }

}
