package com.meltatia.model.hibernate

/**
 * Implements the conversion functions for Option types: a database null
 * becomes None, and None is stored as null.
 */
trait PersistentOptionImpl[JavaType, ScalaType] extends RequiredFunctions[JavaType, ScalaType] {

  /**
   * Option(j) yields None for a database null, so j2s never sees null.
   */
  def javaToScala(j: JavaType): Option[ScalaType] = Option(j).map(j2s)
  def scalaToJava(s: Option[ScalaType]): JavaType = s.map(s2j).getOrElse(null).asInstanceOf[JavaType]
}
