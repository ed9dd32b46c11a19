package com.meltatia.util

import org.joda.time.DateTime

/** A calendar month; as a DateTime it is the first instant of that month. */
case class YearMonth(year: Int, month: Int) {
  def toDateTime: DateTime = TimeSource.newDateTime(year, month)

  def plusMonths(months: Int): YearMonth = {
    val next = toDateTime.plusMonths(months)
    YearMonth(next.getYear, next.getMonthOfYear)
  }
}

object YearMonth {
  implicit def yearMonth2DateTime(ym: YearMonth): DateTime = ym.toDateTime
}
