/*
 * Supplies the BIG_DECIMAL column type and the BigDecimal to Shares conversions shared by both
 * Shares user types.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.StandardBasicTypes
import com.meltatia.util.Shares
import java.math.BigDecimal

trait PersistentSharesTrait extends RequiredFunctions[BigDecimal, Shares] {
  /**
   * This also fulfils Persistent's abstract nullableType, which it uses for reading, writing and
   * sqlTypes.
   */
  override def nullableType = StandardBasicTypes.BIG_DECIMAL
  def j2s(j: BigDecimal): Shares = new Shares(j)
  def s2j(s: Shares): BigDecimal = s.amount.bigDecimal
}
