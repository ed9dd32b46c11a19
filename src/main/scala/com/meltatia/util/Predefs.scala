package com.meltatia.util

import TapFunction._

object Predefs {
  // Applies f to t for its side effect and returns t
  def ƒ[T](t: T)(f: T => Boolean): T = {f(t);t}

  def f[T](t: T)(f: T => Boolean): T = ƒ(t)(f)

  /**
   * Any Throwable, fatal ones included, yields None.
   */
  def ≈[A](f: => A): Option[A] =
    try Some(f) catch { case t: Throwable => None }

  def exOption[A](f: => A): Option[A] = ≈(f)

  /**
   * RuntimeExceptions are rethrown unchanged; anything else, Errors included, is wrapped in a
   * RuntimeException.
   */
  def rethrow(e:Throwable) = {
    if(classOf[RuntimeException].isAssignableFrom(e.getClass))
      throw e
    else
      throw new RuntimeException(e)
  }
}
