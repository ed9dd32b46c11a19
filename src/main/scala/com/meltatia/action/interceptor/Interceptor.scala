/*
 * Defines the link each interceptor extends, which holds its successor, plus an Empty link that
 * returns null and a method-invoking Default.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation
import com.meltatia.util.logging.Logging

object Interceptor {
  val Empty: Interceptor = new Interceptor(null) {
    override def invoke(mi: MethodInvocation) = null
  }
  val Default: Interceptor = new MethodInvokingInterceptor()
}

abstract case class Interceptor(nextInterceptor:Interceptor) extends Logging {
  def invoke(mi:MethodInvocation): Object
}
