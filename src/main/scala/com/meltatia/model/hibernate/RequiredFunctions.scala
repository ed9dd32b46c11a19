/*
 * Declares the column type and the single-value conversions that PersistentImpl and
 * PersistentOptionImpl build on.
 */
package com.meltatia.model.hibernate

import org.hibernate.`type`.AbstractSingleColumnStandardBasicType

trait RequiredFunctions[JavaType, ScalaType] {
  def nullableType: AbstractSingleColumnStandardBasicType[JavaType]
  def j2s(j: JavaType): ScalaType
  def s2j(s: ScalaType): JavaType
}
