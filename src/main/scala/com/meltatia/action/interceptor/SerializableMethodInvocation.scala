/*
 * An empty case class whose companion apply reads the invocation's arguments, method, class and
 * target object, then returns null.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation

case class SerializableMethodInvocation()

object SerializableMethodInvocation {
  def apply(mi:MethodInvocation): SerializableMethodInvocation = {
    val args = mi.getArguments()
    val method = mi.getMethod()
    val clazz = mi.getClass()
    val that = mi.getThis()
    null
  }
  
}
