package com.meltatia.model
package fund_flow

import com.meltatia.i18n.Bundle
import com.meltatia.util.Money

/**
 * BuySharesFundFlow caps a None maxAmount at the user's available cash balance.
 */
case class Cash(
   // Maximum amount to take from this fund source. None means
   // take remaining amount.  If value, then take the minimum of
   // this amount and 100% of the remaining amount.
                   maxAmount: Option[Money]=None
) extends FundSource
{
    def toDisplayString: String =
        Bundle("fund_source.cash")
}
