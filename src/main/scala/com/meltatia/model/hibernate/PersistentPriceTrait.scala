/*
 * Supplies the BIG_DECIMAL column type and the BigDecimal to Price conversions shared by both
 * Price user types.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.StandardBasicTypes
import com.meltatia.util.Price
import java.math.BigDecimal

trait PersistentPriceTrait extends RequiredFunctions[BigDecimal, Price] {

  override def nullableType = StandardBasicTypes.BIG_DECIMAL

  def j2s(j: BigDecimal): Price = new Price(j)
  def s2j(s: Price): BigDecimal = s.amount.bigDecimal
}
