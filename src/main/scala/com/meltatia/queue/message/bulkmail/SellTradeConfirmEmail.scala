/*
 * Builds an unbranded sell-trade confirmation mail whose recipients are the owners of the trade's
 * invoices, and gives every recipient the same common template params.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.model.user._
import com.meltatia.model.trade.{SellTradeInfo, TradeInfo}
import com.meltatia.model.invoice.SellOrder.{find => findInvoice}
import com.meltatia.model.notices.UserEmailManagement

case class SellTradeConfirmEmail(sellTradeInfoId: String) extends UnbrandedBulkMail {

  lazy val tradeInfo = SellTradeInfo.find(sellTradeInfoId).get

  // owner id -> invoice id, filled in by query()
  var userToInvoice: Map[String, String] = null
  def query() = {
    val invoiceIds = TradeInfo.info2finder(tradeInfo).findInvoiceIds()
    val invoices = findInvoice(invoiceIds)
    // If one owner holds several invoices, toMap keeps only the last invoice id seen for that
    // owner.
    userToInvoice = invoices.map{i => i.owner.objectId -> i.id}.toMap
    val userIds = userToInvoice.keys.toList
    NormalUser.find(userIds)
  }

  def template = "sellTradeConfirm"
  def templateParams(user: NormalUser): Map[String, String] = {
    UserEmailManagement.commonParams
  }

}
