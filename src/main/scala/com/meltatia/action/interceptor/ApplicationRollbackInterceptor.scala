/*
 * Wraps the next interceptor and, when CoreConfig.appLoggingEnabled is set, writes whatever
 * serialize returns for each invocation to one shared rolling-file logger, then delegates. The
 * call always goes on down the chain, whether or not logging is on.
 */
package com.meltatia.action.interceptor

import com.meltatia.config.CoreConfig
import org.aopalliance.intercept.MethodInvocation
import org.apache.log4j.Layout
import org.apache.log4j.PatternLayout
import org.apache.log4j.RollingFileAppender
import org.apache.log4j.Logger
import org.apache.log4j.Level

class ApplicationRollbackInterceptor(next:Interceptor) extends Interceptor(next) {
  def invoke(mi:MethodInvocation) = {
    if (CoreConfig.appLoggingEnabled) {
      val serialized = serialize(mi)
      ApplicationRollbackInterceptor.logger.info(serialized)
    }
    // Delegation is unconditional, so next must not be null.
    nextInterceptor.invoke(mi)
  }
  def serialize(mi: MethodInvocation) = {
    val bytes = mi.getArguments()
  }
}

object ApplicationRollbackInterceptor {
  class RollbackLogger(name:String) extends Logger(name) {
    
  }
  /**
   * Built once, when the companion object is first used. The %m pattern writes only the message
   * text, and the appender adds to an existing file. The file rolls at 25 MB and keeps up to ten
   * backups.
   */
  val logger: Logger = {
    val layout:Layout = new PatternLayout("%m")
    val appender = new RollingFileAppender(layout, CoreConfig.appLoggingFile)
    appender.setAppend(true)
    appender.setMaxBackupIndex(10)
    appender.setMaxFileSize("25M")
    val rollbackLogger = new RollbackLogger("application-log")
    rollbackLogger.setLevel(Level.INFO)
    rollbackLogger.addAppender(appender)
    rollbackLogger
  }
  def marshall(mi: MethodInvocation): String = {
    null
  }
  def unmarshall(text: String): MethodInvocation = {
    null
  }
}
