package com.meltatia.util.logging

import org.apache.log4j.Logger
import com.meltatia.model.LObject

/**
 * Log4j-backed logging for the class that mixes it in. Messages are built only when their level
 * is enabled.
 */
trait Logging {
  @transient lazy val logger: Logger = Logger.getLogger(getClass.getName.stripSuffix("$"))

  def isTraceEnabled = logger.isTraceEnabled
  def isDebugEnabled = logger.isDebugEnabled
  def isInfoEnabled = logger.isInfoEnabled

  def trace(msg: => Any) { if (logger.isTraceEnabled) logger.trace(text(msg)) }
  def trace(msg: => Any, t: Throwable) { if (logger.isTraceEnabled) logger.trace(text(msg), t) }
  def debug(msg: => Any) { if (logger.isDebugEnabled) logger.debug(text(msg)) }
  def debug(msg: => Any, t: Throwable) { if (logger.isDebugEnabled) logger.debug(text(msg), t) }
  def info(msg: => Any) { if (logger.isInfoEnabled) logger.info(text(msg)) }
  def info(msg: => Any, t: Throwable) { if (logger.isInfoEnabled) logger.info(text(msg), t) }
  def warn(msg: => Any) { logger.warn(text(msg)) }
  def warn(msg: => Any, t: Throwable) { logger.warn(text(msg), t) }
  def error(msg: => Any) { logger.error(text(msg)) }
  def error(msg: => Any, t: Throwable) { logger.error(text(msg), t) }
  def error(t: Throwable) { logger.error(t.getMessage, t) }

  /** A message may be given as a function, which is called only when the level is enabled. */
  private def text(msg: Any): Any = msg match {
    case f: Function0[_] => f()
    case m => m
  }

  def logStringsUpToMaxSize(message: String, strings: Seq[_]) {
    if (logger.isInfoEnabled) {
      val more = if (strings.size > Logging.MaxLoggedEntries) " ... (%d more)".format(strings.size - Logging.MaxLoggedEntries) else ""
      logger.info("%s %s%s".format(message, strings.take(Logging.MaxLoggedEntries).mkString(", "), more))
    }
  }

  def logObjectIdsUpToMaxSize(message: String, objects: java.util.List[_ <: LObject]) {
    import scala.collection.JavaConversions._
    logStringsUpToMaxSize(message, objects.map(_.getId))
  }
}

object Logging {
  /** How many entries the logXxxUpToMaxSize methods write before cutting the list off. */
  val MaxLoggedEntries = 100
}
