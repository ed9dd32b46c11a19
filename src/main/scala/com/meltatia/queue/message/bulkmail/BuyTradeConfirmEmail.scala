/*
 * Emails the owner of each invoice on a trade.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.user.NormalUser
import com.meltatia.model.notices.UserEmailManagement

case class BuyTradeConfirmEmail(tradeInfoId:String) extends UnbrandedBulkMail {
  lazy val tradeInfo:TradeInfo = TradeInfo.find(tradeInfoId).get
  /**
   * Stays null until query runs, and is set again on every call.
   */
  var userToInvoice:Map[String,String] = null

  def query() = {
    val invoiceIds = TradeInfo.info2finder(tradeInfo).findInvoiceIds()
    val invoices = Invoice.find(invoiceIds)
    // An owner with several invoices keeps only the last one, because toMap overwrites duplicate
    // keys.
    userToInvoice = invoices.map(i => (i.owner.objectId, i.id)).toMap
    NormalUser.find(userToInvoice.keys.toList)
  }

  def template = "buyTradeConfirm"
  def templateParams(user:NormalUser) = UserEmailManagement.commonParams
}
