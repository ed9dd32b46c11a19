/*
 * Adds lookups to any class that supplies a trade info: linked invoice ids through raw SQL, and
 * the transactions it created through a criteria query.
 */
package com.meltatia.model.trade.finders

import collection.JavaConversions._
import org.hibernate.criterion._
import com.meltatia.model.querulous._
import com.meltatia.model.hibernate._
import com.meltatia.model.unsorted._
import com.meltatia.model.trade._

trait TradeInfoFinders {
    /**
     * Both lookups key on this value, and the implementing class supplies it.
     */
    protected def tradeInfo: TradeInfo // abstract
    
    def findInvoiceIds(): List[String] = {
        val querySQL =
            "SELECT invoice_id FROM order_trade_infos WHERE trade_info_id = ? AND removed = ?"

        // Binding 0 for removed skips links that are marked removed.
        Querulous.select(querySQL, tradeInfo.id, 0) {
            rs =>
                (rs.getString(1))
        }.toList
    }

    def transactions: List[Transaction] = {
        Transaction.filterDeletedTxCriteria.add(Restrictions.eq("creator", Polymorph.toPolymorph(tradeInfo))).list().toList.asInstanceOf[List[Transaction]]
    }
}
