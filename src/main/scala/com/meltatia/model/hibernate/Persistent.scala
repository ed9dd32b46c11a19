package com.meltatia.model.hibernate

import org.hibernate.`type`.AbstractSingleColumnStandardBasicType
import org.hibernate.usertype.UserType
import java.io.Serializable
import java.sql.{PreparedStatement, ResultSet}

/**
 * <p>This class is the building block for adding Scala object type
 * compatibility to Hibernate.</p>
 *
 * <p>Example (two files for Persistent and Persistent[Option[]]:<pre>
 *  <code>
 *      class PersistentPrice
 *        extends Persistent[BigDecimal, Price] with PersistentPriceTrait with PersistentImpl[BigDecimal,Price]
 *
 *
 *      class PersistentPriceOption
 *        extends Persistent[BigDecimal, Option[Price]] with PersistentPriceTrait with PersistentOptionImpl[BigDecimal,Price]
 *  </code></pre></p>
 *
 * <p><code>PersistentOptionImpl</code> and <code>PersistentImpl</code> provide the code that differs from the Java conversion.
 * </p>
 * @tparam JavaType The type the Hibernate stores in the database.  Restricted to those supported by Hibernate.
 * @tparam ScalaType The type actually used in the scala code.
 */
trait Persistent[JavaType, ScalaType] extends UserType {

  /**
   * Hibernate basic type that reads and writes the single column; sqlTypes reports its SQL type.
   */
  def nullableType: AbstractSingleColumnStandardBasicType[JavaType]

  /**
   * Takes the value from the database and converts it to the scala value used by the application.
   * @param p the database value, null if not set
   * @return the application value
   */
  def javaToScala(p: JavaType): ScalaType

  /**
   * Takes the scala value used by the application and converts it to the database value.
   * @param p the application value
   * @return the database value
   */
  def scalaToJava(p: ScalaType): JavaType
  /**
   * Only the first column name is read, so each mapping covers exactly one column; a database null
   * reaches javaToScala as null.
   */
  def nullSafeGet(rs: ResultSet, names: Array[String], owner: AnyRef): AnyRef = javaToScala(nullableType.nullSafeGet(rs, names(0)).asInstanceOf[JavaType]).asInstanceOf[AnyRef]
  /**
   * The cast to ScalaType is erased at runtime, so a value of another type fails later, inside the
   * conversion.
   */
  def nullSafeSet(st: PreparedStatement, value: AnyRef, index: Int): Unit = nullableType.nullSafeSet(st, scalaToJava(value.asInstanceOf[ScalaType]).asInstanceOf[JavaType], index)
  def returnedClass: Class[Option[JavaType]] = classOf[Option[JavaType]]
  def sqlTypes: Array[Int] = Array(nullableType.sqlType)
  /**
   * Two nulls are equal; a null and a non-null value are not.
   */
  def equals(x: AnyRef, y: AnyRef): Boolean = if (x != null && y != null) x.equals(y) else x == y
  def hashCode(x: AnyRef): Int = x.hashCode
  /**
   * Values are treated as immutable, so no copy is made and replace returns the original
   * unchanged.
   */
  def deepCopy(value: AnyRef): AnyRef = value
  def isMutable: Boolean = false
  /**
   * The cached form is the value itself, so it must be Serializable or this cast throws.
   */
  def disassemble(value: AnyRef): Serializable = value.asInstanceOf[Serializable]
  def assemble(cached: Serializable, owner: AnyRef): AnyRef = cached.asInstanceOf[AnyRef]
  def replace(original: AnyRef, target: AnyRef, owner: AnyRef): AnyRef = original
}
