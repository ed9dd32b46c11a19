/*
 * Maps one row of tax_lot_connections, linking a buy invoice line item to a consumer stored as an
 * id/type pair, with an optional share amount, a custom flag and a finalization time. The
 * companion apply fills every field except isCustom, which stays false.
 */
package com.meltatia.model.unsorted

import javax.persistence.{Entity,ManyToOne,FetchType,Table,Column,JoinColumn}
import org.hibernate.annotations.{Columns,Type}
import com.meltatia.model.hibernate.{Crud,Polymorph}
import com.meltatia.model.{LObject,LObjectExtended}
import com.meltatia.model.invoice.{InvoiceLineItem}
import com.meltatia.util.Shares
import org.joda.time.DateTime
import scala.beans.BeanProperty

@Entity
@Table(name = "tax_lot_connections")
class TaxLotConnection extends LObjectExtended {

  @Column(name = "share_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var shareAmount: Option[Shares] = None
  
  @Column(name = "is_custom")
  @BeanProperty
  var isCustom: Boolean = false
  
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "finalized_at")
  @BeanProperty
  var finalizedAt: DateTime = null

  /**
   * Lazy fetch: the line item is loaded from the database only when first accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "buy_line_item_id")
  @BeanProperty
  var buyLineItem: InvoiceLineItem = null

  // stored as an id/type pair
  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name = "consumer_id"), new Column(name = "consumer_type")))
  @BeanProperty
  var consumer: Polymorph = null
}

object TaxLotConnection extends Crud[TaxLotConnection] {
  /**
   * Builds an unsaved instance; shareAmount is always wrapped in Some, so the None default only
   * remains on instances made by the plain constructor.
   */
  def apply(
    consumer: LObject,
    buyLineItem: InvoiceLineItem,
    finalizedAt: DateTime,
    shareAmount: Shares): TaxLotConnection = {
    val tlc = new TaxLotConnection()
    tlc.consumer = consumer
    tlc.buyLineItem = buyLineItem
    tlc.finalizedAt = finalizedAt
    tlc.shareAmount = Some(shareAmount)
    tlc
  }
}
