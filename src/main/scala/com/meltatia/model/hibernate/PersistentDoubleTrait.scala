/*
 * Supplies the Hibernate DOUBLE column type and the boxing conversions for the Double user types.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.StandardBasicTypes

trait PersistentDoubleTrait extends RequiredFunctions[java.lang.Double, Double] {
  override def nullableType = StandardBasicTypes.DOUBLE
  def j2s(j: java.lang.Double): Double = j.doubleValue()

  def s2j(s: Double): java.lang.Double = java.lang.Double.valueOf(s)
}
