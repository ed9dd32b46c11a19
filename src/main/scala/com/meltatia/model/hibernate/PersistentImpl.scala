package com.meltatia.model.hibernate

/**
 * Implements the conversion functions for Required (non-Option) types.
 * @tparam JavaType the type stored in the database
 * @tparam ScalaType the type used by the application
 */
trait PersistentImpl[JavaType, ScalaType] extends RequiredFunctions[JavaType, ScalaType] {
  /**
   * Both directions call the type's trait directly, with no Option wrapping.
   */
  def javaToScala(j: JavaType): ScalaType = j2s(j)
  def scalaToJava(s: ScalaType): JavaType = s2j(s)
}
