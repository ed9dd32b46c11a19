package com.meltatia.util

import math.BigDecimal.RoundingMode
import java.math.{BigDecimal => JBigDecimal}

/**
 * Adding an extra type so we don't create non-sensical values (e.g. UsdValue * UsdValue = UsdValue^2
 * Doesn't handle the cases of UsdValue / Shares = UsdPerShare *properly*, however.  Use function calls for that
 */

/**
 * Dimensionless value, i.e. 1 kg / 1 kg
 * Make it a lightweight class (instead of just a type Def, so we can say x.*[UsdValue](usdQuantity) or quantity.create(dimensionless)
 */
case class DimensionlessValue(amount:BigDecimal){
   /**
    * Units come from the quantity's own create, so 2 * UsdValue(5) gives UsdValue(10).
    */
   def *[T<:TypedBigDecimal[T]](quantity : T):T = quantity.create(new DimensionlessValue(this.amount * quantity.amount))
}

object DimensionlessValue{
   /** Import these methods automatically */
   implicit def bigDecimal2dimensionless(v:BigDecimal) = new DimensionlessValue(v)
   implicit def jbigDecimal2dimensionless(j:JBigDecimal) : DimensionlessValue = {
     // A null column or field fails loudly here instead of becoming a value.
     if (j==null) throw new RuntimeException("Deserializing NULL into non-nullable field - DANGER, DANGER WILL ROBINSON")
     new DimensionlessValue(BigDecimal.javaBigDecimal2bigDecimal(j))
   }

   implicit def long2dimensionless(v:Long) = new DimensionlessValue(BigDecimal.long2bigDecimal(v))
   implicit def int2dimensionless(v:Int) = new DimensionlessValue(BigDecimal.int2bigDecimal(v))
}

trait TypedBigDecimal[ActualType<:TypedBigDecimal[ActualType]] extends Comparable[ActualType] with Serializable{

  protected def value:DimensionlessValue

  def amount:BigDecimal = value.amount
  /**
   * A null argument counts as smaller, so any value sorts after null.
   */
  def compareTo(that:ActualType):Int = if (null==that) 1 else this.amount.compare(that.amount)
  override def toString() = amount.toString()
  def toBigDecimal : BigDecimal = amount
  def toLong : Long = amount.toLong
  def toInt : Int = amount.toInt

  /**
   * BigDecimal equality ignores scale, so 0.00 also counts as zero.
   */
  def isZero = amount == 0
  def >(that:ActualType) = this.amount > that.amount
  def >=(that:ActualType) = this.amount >= that.amount
  def <(that:ActualType) = this.amount < that.amount
  def <=(that:ActualType) = this.amount <= that.amount

  //doing scalar multiplication
  def *(quantity:BigDecimal):ActualType = create(new DimensionlessValue(this.amount*quantity))
  def *(quantity:Long):ActualType = create(new DimensionlessValue(this.amount*quantity))
  def *(quantity:Int):ActualType = create(new DimensionlessValue(this.amount*quantity))

  //dividing is different.  dividing by scalar and by ActualType need to deliver different values
  def /(denominator:BigDecimal):ActualType = create(new DimensionlessValue(this.amount/denominator))
  def /(denominator:Long):ActualType = create(new DimensionlessValue(this.amount/denominator))
  def /(denominator:Int):ActualType = create(new DimensionlessValue(this.amount/denominator))
  /**
   * Same-typed units cancel, so 10 USD / 4 USD gives the plain number 2.5.
   */
  def /(denominator:ActualType):BigDecimal  = this.amount/denominator.amount  //dimensionless!

  //builds a value of the concrete type from a dimensionless amount
  protected[util] def create(value:DimensionlessValue):ActualType

  def -(that:ActualType):ActualType = create(new DimensionlessValue(this.amount - that.amount))
  def +(that:ActualType):ActualType = create(new DimensionlessValue(this.amount + that.amount))

  def unary_- : ActualType = this * -1

  def abs:ActualType = create(new DimensionlessValue(amount.abs))

  /**
   * The bound is a raw number, not a typed value: amount 3 max 5 gives 5.
   */
  def max(quantity : BigDecimal):ActualType = create(new DimensionlessValue(amount.max(quantity)))
  def min(quantity : BigDecimal):ActualType = create(new DimensionlessValue(amount.min(quantity)))

  /**
   * Defaults round to whole units, ties away from zero: 2.5 gives 3, -2.5 gives -3.
   */
  def round(decimals:Int=0, roundingMode:RoundingMode.RoundingMode = RoundingMode.HALF_UP):ActualType = create(new DimensionlessValue(amount.setScale(decimals, roundingMode)))

  /** Do a type-safe equals - comparing the amount field if the types are identical. */
  def typeSafeEquals[T](other:Any)(implicit m:Manifest[T]):Boolean = {
    // Only an exact runtime class match with T compares amounts; subclasses fall through.
    if (other.getClass == m.erasure)
      amount.equals(other.asInstanceOf[ActualType].amount)
    else if (other.isInstanceOf[TypedBigDecimal[_]])
      // A different typed quantity is never equal, even with the same amount.
      false
    else
      other match{
        case x:Int => amount.equals(x)
        case x:Long => amount.equals(x)
        case x:Double => amount.equals(x)
        case x:BigDecimal => amount.equals(x)
        // Non-numeric values throw rather than returning false.
        case x => throw new RuntimeException("Comparing value of type %s to value of type %s".format(other.getClass.getSimpleName, this.getClass.getSimpleName))
      }
  }

  //hashing must be on content, not class (which is part of the content)
  override def hashCode(): Int = amount.hashCode()

}

protected[util] trait NumericTypedBigDecimal[ActualType<:TypedBigDecimal[ActualType]] extends Numeric[ActualType]{
  def plus(x: ActualType, y: ActualType):ActualType = x + y
  def minus(x: ActualType, y: ActualType):ActualType = x - y
  /**
   * Multiplying two quantities would give a squared unit, so sum works but product does not.
   */
  def times(x: ActualType, y: ActualType) = throw new RuntimeException("No squaring of quantities!")
  def negate(x: ActualType):ActualType = -x
  def toInt(x: ActualType):Int = x.toInt
  def toLong(x: ActualType):Long = x.toLong
  def toFloat(x: ActualType):Float = x.amount.toFloat
  def toDouble(x: ActualType):Double = x.amount.toDouble
  def compare(x: ActualType, y: ActualType) = x.compareTo(y)
}
