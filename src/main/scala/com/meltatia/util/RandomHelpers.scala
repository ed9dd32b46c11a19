/*
 * Generates random strings, passwords, emails, numbers, amounts and bytes. Values passed through
 * the companion's getUnique are regenerated until unseen and then recorded in a shared list that
 * only grows.
 */
package com.meltatia.util

import java.util.UUID
import java.security.SecureRandom

trait RandomHelpers extends StringHelpers {

  import RandomHelpers.{ getUnique => u }

  private val randomGenerator = new SecureRandom

  def randomString(length: Int = 32, ensureUniqueness: Boolean = true) =
    // Only strings longer than six characters are checked against the used list, so shorter ones
    // may repeat.
    if (length > 6 && ensureUniqueness) u(net.liftweb.util.StringHelpers.randomString(length))
    else net.liftweb.util.StringHelpers.randomString(length)

  def randomPassword: String = randomString(4) + "K*s" + randomNDigitNumber(4)

  def randomEmail(prefix: Option[String] = None) = u {
    if (prefix.isDefined) "%s%s@test.example".format(prefix.get, randomString())
    else "%s@test.example".format(randomString())
  }

  def randomUuid = UUID.randomUUID.toString

  /**
   * For n = 4, nextInt(10000) gives 0 to 9999, padded so 42 becomes "0042".
   */
  def randomNDigitNumber(n: Int) = u(("%0" + n + "d").format(randomGenerator.nextInt(math.pow(10, n).asInstanceOf[Int])))

  def randomMoney(max: BigDecimal) = Money(randomGenerator.nextDouble * max)

  /**
   * The result lies in [min, max), so max must exceed min.
   */
  def randomInt(max: Int, min: Int = 0) = min + randomGenerator.nextInt(max - min)

  def randomBytes(num: Int): Array[Byte] = {
    val bytes = new Array[Byte](num)
    randomGenerator.nextBytes(bytes)
    bytes
  }

}

object RandomHelpers extends RandomHelpers {

  import scala.collection.mutable.MutableList
  var used = new MutableList[String]

  def getUnique(f: => String): String = {
    var result = normalizeString(f)
    while (used.contains(result)) { result = normalizeString(f) }
    used += result
    result
  }
}
