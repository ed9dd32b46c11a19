package com.meltatia.util

/**
 * Implicitly wraps a possibly-null reference, so null becomes None.
 */
object OptionHelper {
  // Usage: val objectOption:Option[MyClass] = myObject // where myObject can be null
  implicit def toOption[T >: Null](a: T) = Option(a)
}
