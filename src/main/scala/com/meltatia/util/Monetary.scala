/*
 * Converts dollar-formatted text to BigDecimal: fromString tries DollarString, then
 * ParenthesisString, and falls back to a plain BigDecimal parse.
 */
package com.meltatia.util

trait Monetary {

  val ParenthesisString = """\(\$?((\d{1,3}+),)?((\d{1,3}+),)?(\d+(\.\d{2,6}+)?)\)""".r
  val DollarString = """(-)?\$?\s?(-)?((\d{1,3}+),)?((\d{1,3}+),)?(\d+(\.\d{2,6}+)?)""".r

  // Parses "$1,234.56", "-$1,234", "(1,234.56)" and plain numbers; null gives zero
  def fromString(value: String): BigDecimal = value match {
    case value:String => value.trim match {
      case DollarString(sign1, sign2, t1, high, t2, low, dollars, t3) => {
        val money = if (low != null) {
          // With two comma groups, high holds millions and low thousands: "1,234,567.89" gives
          // 1*1000000 + 234*1000 + 567.89.
          BigDecimal(high) * 1000000 + BigDecimal(low) * 1000 + BigDecimal(dollars)
        } else {
          BigDecimal(Option(high).getOrElse("0")) * 1000 + BigDecimal(dollars)
        }
        // A minus before or after the dollar sign negates, so "-$1,234.56" gives -(1*1000 +
        // 234.56).
        if (sign1 == null && sign2 == null) money else -money
      }
      case ParenthesisString(t1, high, t2, low, dollars, t3) => {
        val money = if (low != null) {
          BigDecimal(high) * 1000000 + BigDecimal(low) * 1000 + BigDecimal(dollars)
        } else {
          BigDecimal(Option(high).getOrElse("0")) * 1000 + BigDecimal(dollars)
        }
        // Parenthesised amounts are always negative: "(12.50)" gives -12.50.
        -money
      }
      // Text neither regex fully matches, such as "1e3", still parses here as 1000.
      case _ => try { BigDecimal(value) } 
                catch {
                  case _ => throw new NumberFormatException("Can't parse money string: %s".format(value))
                }
    }
    case _ => BigDecimal(0)
  }

}
