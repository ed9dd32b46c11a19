/*
 * Builds NACHA documents from one user's deposits and checks the record layout. nacha assembles an
 * unsaved AchSubmission with a fixed creation time and the given fund requests. It runs the
 * generator for one kind of request and splits the result into lines. Each line is a 94-character
 * record whose first digit gives its type: 1 file header, 5 batch header, 6 entry, 8 batch
 * control, 9 file control.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import scala.collection.JavaConverters._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.ach.{AchSubmission, FundRequest}
import com.meltatia.model.enums.FundRequestSubType
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.user.NormalUser
import com.meltatia.services.ach.NachaFileGenerator
import com.meltatia.util.{Money, TimeSource}

/** The NACHA file's rules: 94-character records, entry codes, batch and file control totals, blocks of ten. */
class NachaFileTest {
  /**
   * Every entry uses this routing number; its first eight digits, 12345678, feed the entry hash.
   */
  val user = newUser("123456780")

  /**
   * Each deposit goes through the customer entry point in its own transaction, and only the ACH
   * fund request ids are kept.
   */
  def deposits(amounts: String*) = amounts.toList.map(a => Hibernate.txReadWrite(NormalUser.object2cash(user).depositFunds(Money(a), "127.0.0.1")).achFundRequestId)

  def nacha(ids: List[String], kind: FundRequestSubType) = Hibernate.txReadOnly {
    val submission = new AchSubmission
    // The fixed creation time makes the effective date in the batch header predictable.
    submission.createdAt = TimeSource.newDateTime(2030, 3, 14, 9, 26)
    submission.fundRequests = ids.map(FundRequest.find(_).get).toSet.asJava
    new NachaFileGenerator(submission, kind).generateDocument().split("\n").toList
  }

  @Test def sixEntriesFillOneBlockWithTheirControlTotals() {
    val lines = nacha(deposits("1.00", "2.50", "3.00", "4.00", "5.25", "30000000.00"), FundRequestSubType.AchDeposit)
    assertEquals(10, lines.size)
    assertTrue(lines.forall(_.length == 94))
    // Header, batch header, six entries, batch control and file control come to exactly ten
    // records, one full block, so no padding lines are added.
    assertEquals(List("1", "5", "6", "6", "6", "6", "6", "6", "8", "9"), lines.map(_.take(1)))
    assertEquals("300315", lines(1).substring(69, 75)) // settles the day after the file is made
    val entries = lines.filter(_.startsWith("6"))
    // 627 is the checking-debit transaction code, followed by the receiver's routing prefix.
    assertTrue(entries.forall(_.startsWith("6271234567")))
    // Trace numbers end in a fixed eight-digit prefix and a seven-digit sequence counting up from
    // 0 in file order.
    assertEquals((0 until 6).map("09100001" + "%07d".format(_)).toList, entries.map(_.takeRight(15)))
    val batchControl = lines(8)
    assertEquals("8200000006", batchControl.take(10))
    // The entry hash is six entries times 12345678, which is 74074068.
    assertEquals("%010d".format(6 * 12345678), batchControl.substring(10, 20))
    // Total debits in cents are 1.00 + 2.50 + 3.00 + 4.00 + 5.25 + 30000000.00 = 30000015.75, i.e.
    // 3000001575; total credits are zero.
    assertEquals("%012d".format(3000001575L), batchControl.substring(20, 32))
    assertEquals("%012d".format(0), batchControl.substring(32, 44))
    // The file control records one batch, one block and six entries, followed by the same hash and
    // totals.
    assertEquals("9000001000001" + "00000006" + "%010d".format(6 * 12345678) + "%012d".format(3000001575L) + "%012d".format(0),
      lines(9).take(55))
  }

  @Test def sevenEntriesArePaddedToTwoBlocksAndWithdrawalsAreCredits() {
    val ids = deposits("1.00", "1.00", "1.00", "1.00", "1.00", "1.00")
    val (_, credit) = withdrawal(user, "7.01")
    val lines = nacha(credit :: ids, FundRequestSubType.AchWithdrawal)
    // Seven entries make eleven records, so nine all-nines lines pad the file to two blocks of
    // ten.
    assertEquals(20, lines.size)
    assertEquals(9, lines.count(_ == "9" * 94))
    assertTrue(lines.forall(_.length == 94))
    // 622 marks checking credits, and all seven entries carry it.
    assertEquals(7, lines.count(_.startsWith("622")))
    // After the header, batch header, seven entries and batch control, the file control is the
    // eleventh record.
    val fileControl = lines(10)
    assertEquals("9000001000002" + "00000007", fileControl.take(21))
    // The debit side is 600 cents from the six 1.00 requests; the credit side is 701 from the 7.01
    // withdrawal.
    assertEquals("%012d".format(600) + "%012d".format(701), fileControl.substring(31, 55))
    assertTrue(lines(1).contains("WITHDRAWAL"))
  }
}
