/*
 * Works out the type name under which a reflected method is recorded, and parses JSON text as a
 * SerializableMethodInvocation, throwing a RuntimeException whose message names either the parsed
 * klass or the raw text. SerializableMethodInvocation calls findKlass through the singleton below.
 */
package com.meltatia.action.interceptor.action_logging

import org.aopalliance.intercept.MethodInvocation
import com.meltatia.util.Jsonable
import com.meltatia.util.logging.Logging
import java.lang.reflect.Method
import com.meltatia.action.ActionProxyFactory

class MethodInvocationFactory extends ActionProxyFactory with Logging {
  var capture = false;

    /** Name of the first interface of the declaring class that has a method with this name, else the declaring class. */
    def findKlass(method:Method): String = {
      // Only the direct interfaces of the declaring class are scanned, in getInterfaces order. A
      // method matches by name alone, so an overload with other parameters still counts.
      method.getDeclaringClass.getInterfaces.foreach( intf =>{
        // This return leaves findKlass itself, not just the closure, so the first matching
        // interface wins.
        intf.getMethods.filter(_.getName == method.getName).headOption.foreach(_ => return intf.getCanonicalName)
      })

      method.getDeclaringClass.getCanonicalName
    }

  def unmarshall(text: String): MethodInvocation = {
    val serialized = Jsonable.unmarshall[SerializableMethodInvocation](text)
    if (serialized.isDefined) throw new RuntimeException("ERROR: don't know how to unmarshall SerializedMethodInvocation for %s".format(serialized.get.klass))
    else throw new RuntimeException("ERROR: unable to unmarshall a SerializableMethodInvocation from text, %s".format(text))
  }
}

object MethodInvocationFactory extends MethodInvocationFactory
