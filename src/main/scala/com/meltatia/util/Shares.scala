/*
 * Shares wraps a dimensionless decimal amount as its own type, built from Int, Long or String.
 * Multiplying by a Price yields Money, and it can be rounded to whole shares. SharesSerializer
 * writes it as a JSON object with one "$shares" string field and reads that shape back.
 */
package com.meltatia.util

import scala.math.BigDecimal.RoundingMode.{RoundingMode, CEILING}

case class Shares(value: DimensionlessValue) extends TypedBigDecimal[Shares] {
  override def create(amount: DimensionlessValue) = Shares(amount)
  override def equals(other: Any) = super.typeSafeEquals[Shares](other)
  def *(that: Price) = Money(this.amount * that.amount)
  /**
   * Rounds to zero decimal places; the default CEILING turns 2.1 into 3 and -2.1 into -2.
   */
  def toWholeShares(roundingMode: RoundingMode = CEILING): Shares = this round (0, roundingMode)
}

object Shares {
  implicit def int2shares(that: Int) = Shares(that)
  implicit def long2shares(that: Long) = Shares(that)
  implicit val numericShares = new NumericTypedBigDecimal[Shares] { def fromInt(x: Int) = Shares(x) }
  def apply(s: String): Shares = Shares(BigDecimal(s))
}

import net.liftweb.json._

class SharesSerializer extends Serializer[Shares] {
  private val SharesClass = classOf[Shares]

  def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), Shares] = {
    case (TypeInfo(SharesClass, _), json) => json match {
      // Only an object whose sole field is "$shares" holding a string is accepted; any other
      // shape, extra fields included, throws MappingException.
      case JObject( List( JField("$shares", JString(s)) )) => Shares(s)
      case x => throw new MappingException("Can't convert " + x + " to Shares")
    }
  }

  def serialize(implicit format: Formats): PartialFunction[Any, JValue] = {
    case x: Shares => JObject(JField("$shares", JString(x.toString)) :: Nil)
  }
}
