/*
 * Before delegating, saves a SensitiveActivity with the value of the invoked method's Sensitive
 * annotation. Methods without the annotation pass straight through.
 */
package com.meltatia.action.interceptor

import org.aopalliance.intercept.MethodInvocation

import com.meltatia.model.audit.SensitiveActivity
import com.meltatia.security.Sensitive
import com.meltatia.util.logging.Logging

class SensitiveActivityInterceptor(next:Interceptor) extends Interceptor(next) with Logging {
 def invoke(mi:MethodInvocation) = {
    val sensitive:Sensitive = mi.getMethod.getAnnotation(classOf[Sensitive])
    if (sensitive!=null) SensitiveActivity.factory.save(sensitive.value)
    nextInterceptor.invoke(mi)
 }
}
