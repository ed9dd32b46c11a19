/*
 * Holds a ticker's price, when it was priced, and an optional id.
 */
package com.meltatia.cache.quote

import com.meltatia.util._
import org.joda.time.DateTime

case class CachedQuote(val ticker: String, val price: Price, val pricedAt: DateTime, val id: Option[String])
