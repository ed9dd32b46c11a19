package com.meltatia.action.interceptor.action_logging

import com.meltatia.action.interceptor.Interceptor
import org.aopalliance.intercept.MethodInvocation
import com.meltatia.security.DefaultAES

/**
 * Exists to help the system log actions. It intercepts method calls so that actions can be logged
 * logically higher up the call graph.
 *
 * For example, the current methodToLog is withdrawIpoReservation; logging from this point gives access
 * to the useful arguments of that call.
 */
class ActionLoggingInterceptor(next: Interceptor) extends Interceptor(next) with DefaultAES {
  import ActionLoggingInterceptor._

  def invoke(mi: MethodInvocation) = {
    // Matches on the method name alone, so every overload with this name is logged.
    if (mi.getMethod.getName == methodToLog) ActionLogger.logAction(mi)
    // Logging happens before the call is passed on, so the action is recorded even if a later
    // interceptor or the target throws.
    nextInterceptor.invoke(mi) // do this LAST
  }
}
object ActionLoggingInterceptor {
  val methodToLog = "withdrawIpoReservation"
}
