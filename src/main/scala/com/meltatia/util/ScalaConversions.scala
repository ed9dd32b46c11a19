/*
 * Turns a Java array, primitive or not, into an immutable Scala List, and a null array into Nil.
 */
package com.meltatia.util

import scala.runtime.ScalaRunTime._
import collection.JavaConversions._

object ScalaConversions {
  // Convert Java array to immutable Scala list
  def toList[T](array: AnyRef) = {
    if (array == null) {
      Nil
    } else {
      var list: List[T] = Nil
      // Prepending and then reversing keeps index order in linear time.
      for (i <- 0 until array_length(array)) {
        list = array_apply(array, i).asInstanceOf[T] :: list
      }
      list.reverse
    }
  }
}
