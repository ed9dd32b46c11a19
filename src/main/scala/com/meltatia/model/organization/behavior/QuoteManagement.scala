package com.meltatia.model.organization.behavior

import com.meltatia.model.organization.Organization
import com.meltatia.util.Price
import com.meltatia.model.unsorted.StockQuote
import org.joda.time.DateTime
import com.meltatia.util.TimeSource
import com.meltatia.model.querulous.Querulous

/**
 * Manages the StockQuotes over time for a specific organization
 *
 */
trait QuoteManagement {

  protected def organization: Organization

  /**
  * Add a Stock Quote with the current pricedAt date/time
  */
  def addQuote(price: Price, pricedAt: DateTime = TimeSource.newDateTime): StockQuote = {

    // Older quotes lose the latest flag first, so after the save only the new quote is flagged for
    // this organization.
    Querulous.execute(
      "update stock_quotes set latest = false where organization_id = ? and latest = true",
      organization.id
    )

    // reload the organization before attaching it to the quote
    val actual = Organization.find(organization.id).get

    val quote = new StockQuote
    quote.organization = actual
    quote.pricedAt = pricedAt
    quote.latest = true
    // A null price is stored as None.
    quote.value = Option(price)
    quote.mechanism = "last"
    // The ticker comes from the reloaded organization, not the in-memory one.
    quote.ticker = actual.ticker

    quote.save()
    quote
  }

}
