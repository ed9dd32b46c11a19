/*
 * Sends each call on a proxied action to the given interceptor as a Spring Security method
 * invocation, or to the shared interceptor chain when no interceptor was given.
 */
package com.meltatia.action

import interceptor.{Interceptors, Interceptor}
import java.lang.reflect.{Method, InvocationHandler}
import org.springframework.security.util.SimpleMethodInvocation
import com.meltatia.util.logging.Logging

case class ActionInvocationHandler[A](target:A, interceptor:Interceptor=null) extends InvocationHandler with Logging {
  var capture = false

  def invoke(proxy: AnyRef, method: Method, args: Array[AnyRef]): AnyRef = {
    val mi = new SimpleMethodInvocation(target, method, args:_*)
    if (interceptor == null) Interceptors.invokeWithInterceptors(mi) else interceptor.invoke(mi)
  }
}
