package com.meltatia.model.fund_flow

import com.meltatia.util.Money

/**
 * The act of moving money out of one or more fund_sources in order to buy inventory.
 */
trait FundFlow {
  /**
   * Returns one entry per source drawn, each with the amount taken from it.
   */
  def createFundRequests(amount: Money, fundSources: Seq[FundSource]): List[FundSourceAndAmount]
}
