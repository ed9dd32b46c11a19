/*
 * Fund source for an incoming ACH fund request; the companion builds one from a request, using its
 * dollarAmount as the cap and keeping its id.
 */
package com.meltatia.model.fund_flow

import com.meltatia.util.Money
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.i18n.Bundle

case class IncomingAchSource(
  maxAmount: Option[Money] = None,
  achFundRequestId: String) extends FundSource {

  def toDisplayString: String = Bundle("fund_source.checking.unknown")
}

object IncomingAchSource {
  def apply(achFundRequest: AchFundRequest): IncomingAchSource = {
    IncomingAchSource(Some(achFundRequest.dollarAmount), achFundRequest.id)
  }
}
