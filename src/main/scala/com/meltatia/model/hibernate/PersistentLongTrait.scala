/*
 * Supplies the Hibernate LONG column type and the boxing conversions used by the Long user types.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.StandardBasicTypes

trait PersistentLongTrait extends RequiredFunctions[java.lang.Long, Long] {
  override def nullableType = StandardBasicTypes.LONG
  def j2s(j: java.lang.Long): Long = j.longValue()
  def s2j(s: Long): java.lang.Long = java.lang.Long.valueOf(s)
}
