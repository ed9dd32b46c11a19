package com.meltatia.util

import org.joda.time.DateTime

/** A calendar month; as a DateTime it is the first instant of that month. */
case class YearMonth(year: Int, month: Int) {
  def toDateTime: DateTime = TimeSource.newDateTime(year, month)
}

object YearMonth {
  implicit def yearMonth2DateTime(ym: YearMonth): DateTime = ym.toDateTime
}
