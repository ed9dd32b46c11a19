/*
 * Source that money is drawn from, with an optional amount cap and a display label.
 */
package com.meltatia.model.fund_flow

import com.meltatia.util.Money

trait FundSource {
  def maxAmount: Option[Money]
  def toDisplayString: String
}
