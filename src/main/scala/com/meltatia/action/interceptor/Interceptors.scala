/*
 * Keeps a chain that callers grow by passing factories. Each factory wraps the current head, so
 * the interceptor added last runs first.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation
import com.meltatia.queue.Overridable

class Interceptors extends Overridable[Interceptor] {
  type Factory = (Interceptor => Interceptor) 
  private var chain:Interceptor = defaultInterceptor()
  def original = chain
  def defaultInterceptor(): Interceptor = new MethodInvokingInterceptor()
  def invokeWithInterceptors(mi:MethodInvocation) = {
      target.invoke(mi)
  }
  def addInterceptor(factory:Factory):Unit = {
    this.synchronized{
      // Synchronized so that two concurrent additions can't both wrap the same head and lose one
      // of the wraps.
      chain = factory(chain)
    }
  }
}

object Interceptors extends Interceptors {
  addInterceptor((f) => new AuditInterceptor(f))
}
