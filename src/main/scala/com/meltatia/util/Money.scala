package com.meltatia.util

/**
 * Represents an amount of 'money'.
 * 
 * See [[com.meltatia.util.TypedBigDecimal]] for a list of operations that return [[com.meltatia.util.Money]].
 * 
 */
case class Money(value : DimensionlessValue, currency: String = Money.defaultCurrency) extends TypedBigDecimal[Money] {
  /**
   * Derived results keep this instance's currency instead of falling back to the default.
   */
  def create(total: DimensionlessValue) : Money = new Money(total, currency)

  /** Return the numeric value as a string */
  override def toString() : String = "%3.2f" format(this.amount)

  /** 
   * Describe the object as a string.
   */
  def description : String = "%8.6f" format(this.amount)
  /**
   * Zero counts as a credit, so isCredit and isDebit never agree.
   */
  def isCredit : Boolean = amount >= 0
  /**
   * A fund request amount is never negative: a debit is turned into its absolute value.
   */
  def asFundRequestAmount : Money = this.asCredit()
  def isDebit: Boolean = amount < 0
  def asDebit() : Money = {
    // Zero is not a debit, so it goes through the negated absolute value.
    if (isDebit) this
    else -this.abs
  }
  def asCredit() : Money = isCredit match {
    case true => this
    case false => this.abs
  }

  // Safe equals:
  override def equals(other: Any): Boolean = {
    other match {
      // Equal amounts in different currencies are unequal, so 5 USD does not equal 5 EUR.
      case that: Money => (amount == that.amount && currency == that.currency)
      case _ => typeSafeEquals[Money](other)
    }
  }
  /**
   * Currency and amount are both hashed to stay consistent with equals.
   */
  override def hashCode(): Int = 41 * (41 * currency.hashCode) + amount.hashCode

  /**
   * Divides these Money by some number of Shares in order to determine the Price per share.
   */
  def /(that: Shares): Price = {
    // The currency is dropped because Price carries none.
    return new Price(this.amount / that.amount);
  }

  /**
   * Divides these Money using the specified share price, in order to calculate the Money / Share.
   */
  def /(that: Price): Shares = new Shares(this.amount / that.amount);
}

/**
 * Singleton companion for Money [[com.meltatia.util.Money]] instances.
 */
object Money extends Monetary {

  /**
   * Default ISO currency code for money.
   */
  val defaultCurrency = "USD"

  /**
   * Pre-allocated value representing zero dollars.
   */
  val zero: Money = new Money(0)

  /**
   * Convert a string containing a number to a Money instance.
   */
  def apply(value: String): Money = new Money(fromString(value))

  /**
   * Implicitly convert an integer to an instance of Money.
   */
  implicit def int2money(value: Int): Money = new Money(value)

  /**
   * Implicitly convert a long to an instance of Money.
   */
  implicit def long2money(value: Long): Money = new Money(value)
  
  /**
   * Convert Option[Money] to Money
   */
  implicit def opt2money(that : Option[Money]) : Money = that.getOrElse(0);

  /**
   * Implementation for numeric operation on instances.
   */
  implicit val numericMoney: Numeric[Money] = new NumericTypedBigDecimal[Money] {
    def fromInt(x: Int): Money = new Money(x)
  }
}
