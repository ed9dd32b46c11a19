/*
 * Maps an order_trade_infos row linking an invoice to a trade info, with a soft-delete flag; the
 * companion supplies Crud operations typed to this entity.
 */
package com.meltatia.model.trade

import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.invoice.Invoice

@Entity
@Table(name = "order_trade_infos")
class OrderTradeInfo extends LObjectExtended {
  /**
   * Defaults to false both here and in the column definition, so new rows start as not removed.
   */
  @BeanProperty @Column(name = "removed", columnDefinition = "bit default 0")
  var removed: Boolean = false
  /**
   * Lazily fetched, so the invoice loads only on first access.
   */
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "invoice_id")
  var invoice: Invoice = null
  @BeanProperty @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "trade_info_id")
  var tradeInfo: TradeInfo = null
}

object OrderTradeInfo extends Crud[OrderTradeInfo] {

}
