/*
 * Records each invocation, newest first, then delegates to its successor or, if it has none,
 * returns the invocation itself.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation

class NoOpInterceptor(next:Interceptor = null) extends Interceptor(next) {
  var invocations = List[MethodInvocation]()
  def invoke(mi: MethodInvocation) = {
    invocations = (mi :: invocations)
    if (nextInterceptor==null) mi else nextInterceptor.invoke(mi)
  }
}
