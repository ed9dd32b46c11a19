package com.meltatia.action.interceptor.action_logging

import com.meltatia.security.DefaultAES
import org.joda.time.DateTime
import com.meltatia.util.logging.Logging
import org.apache.log4j._
import org.aopalliance.intercept.{ MethodInvocation }
import scala.collection.JavaConversions._
import java.util.{ ArrayList, List }
import com.meltatia.config._

object ActionLogger
    extends ActionLogger(CoreConfig.appLoggingEnabled, CoreConfig.appLoggingEncrypted, CoreConfig.appLoggingFile) {

    val ENTRY = """(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2}):(\d{2}),(\d{3}) (\S+)""".r

    /**
     * Deserialize the logged message to its original action (and when it occurred).
     */
    def unmarshall(line: String): (DateTime, MethodInvocation) = {
        val (dateTime, text) = line match {
            case ENTRY(year, month, day, hour, minute, second, milli, text) =>
                val dt = new DateTime(year.toInt, month.toInt, day.toInt, hour.toInt, minute.toInt, second.toInt, milli.toInt)
                (dt, text)
            case _ =>
                throw new RuntimeException("unable to unmarshall Action: %s".format(line))
        }
        val textToDeserialize = if (text startsWith AES256) {
            decryptBase64(text substring AES256.length)
        } else {
            text
        }
        val mi = MethodInvocationFactory.unmarshall(textToDeserialize)
        (dateTime, mi)
    }
}

/* 
 * Writes each invoked action to the "app-logger" log4j logger, optionally encrypted.
 */
class ActionLogger(val loggingEnabled: Boolean, val loggingEncrypted : Boolean, val loggingFile : String = null) extends DefaultAES with Logging {

    val AES256 = "#01"
    val algorithm = AES256
    
    private val captured = new ThreadLocal[List[String]]
    
    private val actionLogger: Logger = {
        val layout = new PatternLayout("%d{ISO8601} %m%n")
        val appender = 
            if (loggingFile == null) {
                new ConsoleAppender(layout)
            } else {
                val appender =
                    new RollingFileAppender(layout, loggingFile)
                appender.setAppend(true)
                appender.setMaxBackupIndex(10)
                appender.setMaxFileSize("25MB")
                appender
            }
        val appLogger = Logger.getLogger("app-logger")
        appLogger.setLevel(Level.INFO)
        appLogger.addAppender(appender)
        appLogger
    }
    
    def logAction(mi: MethodInvocation) {
        if(!loggingEnabled) {
            return
        }
        var text = SerializableMethodInvocation(mi).toJson
        if (loggingEncrypted) {
            text = encryptBase64(text)
        }
        actionLogger.info(text)
        if (captured.get() != null) // We are currently recording actions.
            captured.get().add(text) // Collect them.
    }

    /**
     * Capture logged actions (as they serialized to JSON strings).
     * If the function throws, we don't handle it.
     * 
     * This only works in a single thread, since the captured lines are held thread-locally.
     */
    def capture(function: => Any) : scala.List[String] = {
        
        val contents = new ArrayList[String]()
        captured.set(contents) // Begin capturing action log lines.
        try {
            function // This will run an action (or a service that runs many) -- each will be "logged" by the function above.
        } finally {
            captured.set(null) // Stop capturing action log lines.
        }
        contents.toList // Read only.
    }
}
