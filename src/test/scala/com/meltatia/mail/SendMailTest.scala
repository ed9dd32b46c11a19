package com.meltatia.mail

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import org.apache.log4j.{AppenderSkeleton, Level, Logger}
import org.apache.log4j.spi.LoggingEvent
import scala.concurrent.{Await, Promise}
import scala.concurrent.duration._
import scala.util.Try
import org.junit.Test
import org.junit.Assert._
import com.mongodb.casbah.commons.MongoDBObject
import com.meltatia.TestServices
import com.meltatia.model.email.MongoEmailDAO
import com.meltatia.queue.{MessageQueue, Workers}
import com.meltatia.queue.akka.AkkaRemoteActor
import com.meltatia.queue.message.{MDMessage, SendMail}
import com.meltatia.security.Base64Helper
import com.meltatia.util.IdFactory

/**
 * A SendMail message sent through queue.MessageQueue (Akka) to a receiver on this machine is
 * rendered from its template, archived in Mongo and handed to the SMTP server of the settings.
 */
class SendMailTest {

  /** errors logged while the worker runs: a failed render, archive or SMTP send */
  class Errors extends AppenderSkeleton {
    @volatile var events: List[LoggingEvent] = Nil
    def append(e: LoggingEvent) {
      val path = List("com.meltatia.queue.akka", "com.meltatia.mail").exists(e.getLoggerName.startsWith)
      if (path && e.getLevel.isGreaterOrEqual(Level.ERROR)) events ::= e
    }
    def close() {}
    def requiresLayout = false
  }

  def startReceiver() {
    Workers.register(SendMailWorker(MailerOptions.defaultOptions), BulkMailWorker())
    // the receiver's port may be held for a moment by another test run on this machine
    val deadline = System.currentTimeMillis + 120000
    while (!AkkaRemoteActor.isRunning) {
      try AkkaRemoteActor.start() catch {
        case e: Exception if System.currentTimeMillis < deadline => Thread.sleep(2000)
      }
    }
  }

  def gunzip(text: String): String =
    scala.io.Source.fromInputStream(new GZIPInputStream(new ByteArrayInputStream(Base64Helper.decode(text))), "UTF-8").mkString

  @Test def sendMailThroughTheQueueIsRenderedArchivedAndSent() {
    TestServices.mongo
    startReceiver()
    // the worker that the receiver runs, observed: done once it has rendered, archived and sent
    val done = Promise[List[MDMessage]]()
    Workers.register(new SendMailWorker(MailerOptions.defaultOptions) {
      override def processMessage(m: MDMessage) = { val r = Try(super.processMessage(m)); done.tryComplete(r); r.get }
    })
    val errors = new Errors
    Logger.getRootLogger.addAppender(errors)
    try {
      val address = "h6-%s@localhost".format(IdFactory.generateId())
      val url = "http://localhost/reset/" + IdFactory.generateId()
      val mail = SendMail.unbrandedSendMail("Ada Lovelace", address, "resetPassword", Map("newPasswordUrl" -> url, "name" -> "Ada"), "user-h6")
      MessageQueue.enqueue(mail)
      assertEquals(Nil, Await.result(done.future, 2.minutes))
      assertEquals(Nil, errors.events.map(_.getRenderedMessage))

      // read as a plain document: another part may have registered Joda conversions for send_at
      val archived = MongoEmailDAO.collection.findOne(MongoDBObject("to_address" -> address)).get
      assertEquals("Reset your password", archived.get("subject"))
      assertEquals("user-h6", archived.get("user_id"))
      val body = gunzip(archived.get("html_body").toString)
      assertTrue(body, body.contains("<html>") && body.contains("Dear Ada,") && body.contains("href=\"%s\"".format(url)))
    } finally {
      Logger.getRootLogger.removeAppender(errors)
    }
  }

  @Test def authenticationIsAskedForWithoutTls() {
    val options = new MailerOptions
    options.smtpServer = "localhost"
    options.useTLS = false
    assertEquals("true", options.javaMailProperties.get("mail.smtp.auth"))
  }
}
