/*
 * Trade subtype stored under its own discriminator, adding no behaviour, with Crud access.
 */
package com.meltatia.model.trade

import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("ExternalBuyTradeInfo") class ExternalBuyTradeInfo extends TradeInfo {
}
object ExternalBuyTradeInfo extends Crud[ExternalBuyTradeInfo] {}
