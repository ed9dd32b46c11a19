/*
 * Funds a share adjustment with a single request that takes the whole amount from the first fund
 * source, which must be cash.
 */
package com.meltatia.model.fund_flow
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.util.Money
import com.meltatia.model.user.NormalUser

class ShareAdjustmentFundFlow(user:NormalUser, buyOrder:Option[BuyOrder]) extends BuySharesFundFlow(user, buyOrder) {
  override def createFundRequests( amount : Money, fundSources: Seq[FundSource]) : List[FundSourceAndAmount] = {
    // An empty sequence makes head throw before this check runs.
    require (fundSources.head.isInstanceOf[Cash])
    List(FundSourceAndAmount(
      fundSources.head, fundFromCashAccount(Some(amount), amount)
      ))   
  }
}
