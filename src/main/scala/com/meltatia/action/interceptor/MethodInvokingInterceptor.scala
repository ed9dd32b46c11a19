/*
 * The terminal link, which calls the target method by reflection and first traces the call when
 * trace logging is on. It unwraps InvocationTargetException so that callers see the target's own
 * exception.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation
import java.lang.reflect.Method
import java.lang.reflect.InvocationTargetException

class MethodInvokingInterceptor extends Interceptor(null) {
  def invoke(mi:MethodInvocation) = {
    if (isTraceEnabled) {
      traceInvocation(mi.getMethod(), mi.getArguments())
    }
    try {
      mi.getMethod().invoke(mi.getThis(), mi.getArguments():_*)
    } catch {
      case ute:InvocationTargetException => {
         ute.getCause match {
          case ex if ex != null => throw ex
          case _ => throw ute
        }
      }
    }
  }
  def traceInvocation(method:Method, args:Array[Object]): Unit = {
    val argsAsString:String = {
      // Null args trace as "invoking run()", and args 1 and null trace as "invoking run(1,null)".
      if (args==null) {
        ""
      } else {
        (args.map ( arg => {
           String.valueOf(arg)
        }
        )).mkString(",")
      }
    }
    trace("invoking %s(%s)".format(method.getName(), argsAsString))
  }
}
