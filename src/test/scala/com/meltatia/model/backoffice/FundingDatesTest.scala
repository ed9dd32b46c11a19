/*
 * Checks the DateCalculating conversions on DateTime against a March 2091 calendar. In it, Friday
 * the 9th is followed by a weekend and then a bank and market holiday on Monday the 12th. The
 * companion object inserts that holiday before the tests and deletes it by name afterwards. Each
 * calculation runs inside a read-only transaction.
 */
package com.meltatia.model.backoffice

import org.junit.{AfterClass, BeforeClass, Test}
import org.junit.Assert._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.unsorted.Holiday
import com.meltatia.util.DateCalculating._
import com.meltatia.util.TimeSource.newDateTime

/** Funding deadlines, ACH availability and processing days over weekends and a bank holiday (Monday 2091-03-12). */
object FundingDatesTest {
  /**
   * The unique name lets removeHoliday delete exactly this row.
   */
  val name = "backoffice test holiday " + unique
  @BeforeClass def addHoliday() { Hibernate.txReadWrite {
    val h = new Holiday; h.name = name; h.bank = true; h.market = true; h.when = java.sql.Date.valueOf("2091-03-12"); h.save
  } }
  @AfterClass def removeHoliday() { Hibernate.txReadWrite(Querulous.execute("delete from holidays where name = ?", name)) }
}

class FundingDatesTest {
  /**
   * Builds times in March 2091; the deadlines below all fall at 16:00.
   */
  def at(day: Int, hour: Int, minute: Int = 0) = newDateTime(2091, 3, day, hour, minute)
  def readOnly[T](f: => T): T = Hibernate.txReadOnly(f)

  @Test def theDeadlineIsTheDaysCutoffUntilItPassesThenTheNextBankDays() {
    // Before 16:00, the deadline is that same day's cutoff.
    assertEquals(at(9, 16), readOnly(at(9, 10).nextFundingBatchDeadline()))
    assertEquals(at(13, 16), readOnly(at(9, 16).nextFundingBatchDeadline())) // at the cutoff: past the weekend and the holiday
    // Saturday and the Monday holiday both roll forward to Tuesday's cutoff.
    assertEquals(at(13, 16), readOnly(at(10, 11).nextFundingBatchDeadline()))
    assertEquals(at(13, 16), readOnly(at(12, 9).nextFundingBatchDeadline()))
    // A withdrawal after Tuesday's cutoff rolls to Wednesday the 14th.
    assertEquals(at(14, 16), readOnly(at(13, 17).nextWithdrawalFundingBatchDeadline))
    // From Tuesday morning, the previous deadline skips back over the holiday and weekend to
    // Friday. After Tuesday's cutoff, it is Tuesday's own.
    assertEquals(at(9, 16), readOnly(at(13, 10).previousFundingBatchDeadline()))
    assertEquals(at(13, 16), readOnly(at(13, 17).previousFundingBatchDeadline()))
  }

  @Test def bankAndProcessingDaysSkipTheHolidayAndAchMoneyIsAvailableAfterThreeBankDays() {
    assertFalse(readOnly(at(12, 12).isBankOpen))
    assertFalse(readOnly(at(10, 12).isBankOpen))
    assertTrue(readOnly(at(13, 12).isBankOpen))
    // Two bank days from Friday are Tuesday and then Wednesday the 14th; one bank day back from
    // Tuesday is Friday.
    assertEquals(at(14, 10), readOnly(at(9, 10).plusBankDays(2)))
    assertEquals(at(9, 10), readOnly(at(13, 10).plusBankDays(-1)))
    assertEquals(at(13, 10), readOnly(at(9, 10).plusProcessingDays(2))) // Saturday counts, Sunday and the holiday do not
    // Friday evening, after the cutoff, yields Thursday the 15th at 09:00; the only bank days in
    // between are the 13th, 14th and 15th.
    assertEquals(at(15, 9), readOnly(at(9, 18).nextAchDepositBatchEffectiveTime))
  }
}
