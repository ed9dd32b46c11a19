/*
 * Supplies the BIG_DECIMAL column type and the BigDecimal to Money conversions shared by both
 * Money user types.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.StandardBasicTypes
import com.meltatia.util.Money
import java.math.BigDecimal

trait PersistentMoneyTrait extends RequiredFunctions[BigDecimal, Money] {
  override def nullableType = StandardBasicTypes.BIG_DECIMAL

  def j2s(j: BigDecimal): Money = new Money(j)
  def s2j(s: Money): BigDecimal = s.amount.bigDecimal
}
