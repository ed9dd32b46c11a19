package com.meltatia.util

/**
 * Represents a Price.
 *
 * See [[com.meltatia.util.TypedBigDecimal]] for a list of operations that return [[com.meltatia.util.Price]].
 */
case class Price(value : DimensionlessValue) extends TypedBigDecimal[Price] {
  /**
   * Price has no currency, so the result only wraps the amount.
   */
  def create(amount: DimensionlessValue): Price = new Price(amount)

  // Safe equals:
  override def equals(other: Any): Boolean = this.typeSafeEquals[Price](other)

  /**
   * Multiplies a Price times some number of Shares in order to determine the Money.
   */
  def *(that: Shares): Money = {
    // The result always gets the default currency.
    return new Money(this.amount * that.amount);
  }
}

/**
 * Singleton companion for Price instances.
 */
object Price extends Monetary {

  /**
   * Convert a string containing a number to a Price instance.
   */
  def apply(s: String): Price = new Price(fromString(s))

  /**
   * Implicitly convert an integer to an instance of Price.
   */
  implicit def int2pps(that: Int): Price = new Price(that)

  /** Numeric operation on PPS values. */
  implicit val numericPrice: Numeric[Price] = new NumericTypedBigDecimal[Price] {
    def fromInt(x: Int): Price = new Price(x)
  }
}
