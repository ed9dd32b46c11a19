package com.meltatia.util

import org.junit.Test
import org.junit.Assert._
import YearMonth._

class YearMonthTest {

  @Test def monthArithmeticAndItsInstants() {
    val december = YearMonth(2026, 12)
    assertEquals(YearMonth(2027, 1), december.plusMonths(1))
    assertEquals(YearMonth(2025, 12), december.plusMonths(-12))
    assertEquals(TimeSource.newDateTime(2026, 12, 1, 0, 0, 0), december.toDateTime)
    // as the monthly statement takes them: the month's last millisecond and the one before it starts
    val endOfMonth = december.plusMonths(1).plusMillis(-1)
    assertEquals((2026, 12, 31, 23, 59, 999), (endOfMonth.getYear, endOfMonth.getMonthOfYear, endOfMonth.getDayOfMonth,
      endOfMonth.getHourOfDay, endOfMonth.getMinuteOfHour, endOfMonth.getMillisOfSecond))
    assertEquals(30, december.plusMillis(-1).getDayOfMonth)
  }
}
