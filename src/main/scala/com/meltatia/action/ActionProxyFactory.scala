/*
 * Wraps a target in a JDK dynamic proxy whose handler runs interceptors around each call.
 */
package com.meltatia.action

import interceptor.Interceptor
import java.lang.reflect.Proxy

trait ActionProxyFactory extends com.meltatia.util.logging.Logging {
  def proxy[A](target:A, interceptor:Interceptor=null)(implicit mf:Manifest[A]):A = {
    // getInterfaces lists only the interfaces that the target's own class declares, so the cast to
    // A fails unless A is among them.
    val interfaces = target.getClass.getInterfaces
    val classLoader = getClass.getClassLoader
    val handlerToUse = new ActionInvocationHandler(target, interceptor)

    trace("creating new ActionProxy with interfaces => %s" format (interfaces.map(_.getCanonicalName).mkString(",")))
    var proxyInstance = Proxy.newProxyInstance(classLoader, interfaces, handlerToUse)
    proxyInstance.asInstanceOf[A]
  }
}
