/*
 * Converts Money to and from Lift JSON as a one-field object {"$money": amount-string}; reading
 * goes through Money(s), so the result carries the default currency.
 */
package com.meltatia.util

import net.liftweb.json._
import net.liftweb.json.JsonAST.JField

/**
 * Serializes Money instances in Lift.
 */
class MoneySerializer extends Serializer[Money] {
  private val MoneyClass = classOf[Money]

  def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), Money] = {
    // Stable identifier pattern: matches only when the target class is exactly Money.
    case (TypeInfo(MoneyClass, _), json) => json match {
      case JObject(JField("$money", JString(s)) :: Nil) => Money(s)
      // Any other shape, such as extra fields, fails the mapping.
      case x => throw new MappingException("Can't convert " + x + " to Money")
    }
  }

  def serialize(implicit format: Formats): PartialFunction[Any, JValue] = {
    case x: Money =>
      import JsonDSL._
      // The full amount is written: 12.3456 stays "12.3456".
      JObject(JField("$money", JString(x.amount.toString)) :: Nil)
  }
}
