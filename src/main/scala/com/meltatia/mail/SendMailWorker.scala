package com.meltatia.mail

import com.meltatia.queue.Worker
import com.meltatia.queue.message.{SendMail, MDMessage}
import javax.mail._
import internet.{MimeMessage, InternetAddress}
import java.util.Properties
import com.meltatia.util.logging.Logging
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import com.meltatia.model.email.{MongoEmailDAO, MongoEmail}
import com.meltatia.security.Base64Helper
import com.meltatia.util.TimeSource

/**
 * Queue based worker used to send email via a SMTP server.
 * @param options General options for how the mail should be sent, see MailerOptions for more details.
 */
case class SendMailWorker(options: MailerOptions) extends Worker with Logging {
  def accept(message: MDMessage): Boolean =
    message match {
      case x: SendMail => true
      case _ => false
    }

  def processMessage(message: MDMessage): List[MDMessage] = {
    // The request is built first, so an unknown template or a non-SendMail message throws before
    // anything is archived or sent.
    val request: MailRequest = toMailRequest(message)
    try {
      // Archiving runs before sending, so a message is stored even if the send later fails. An
      // archive failure is only logged so that it never blocks delivery.
      archiveMessage(message.asInstanceOf[SendMail], request)
    } catch {
      case ex: Exception => error("Failed to archive email", ex)
    }
    send(s => newMimeMessage(s, request))
    // Sending produces no follow-up messages for the queue.
    return List()
  }

  def archiveMessage(message: SendMail, mail: MailRequest) {
    // The body is stored gzipped and base64 encoded. The sender stored is this fixed address, not
    // options.fromEmail.
    val me = new MongoEmail(message.userId, message.email, "admin@mailer.example", mail.subject, SendMailWorker.gzipBase64(mail.body), TimeSource.newDateTime.toDate)
    MongoEmailDAO.insert(me)
  }

  def authenticator: Authenticator =
    if (this.options.smtpRequiresAuth) {
      return new Authenticator() {
        override def getPasswordAuthentication: PasswordAuthentication = {
          return new PasswordAuthentication(options.username, options.password)
        }
      }
    } else {
      // A null authenticator lets JavaMail open the session without credentials.
      return null
    }

  def send(messageFactory: Session => Message) {
    val properties: Properties = this.options.javaMailProperties
    // JavaMail creates the default session once and shares it, so properties built on later calls
    // may not replace the first ones.
    val session: Session = Session.getDefaultInstance(properties, this.authenticator)
    if (this.isDebugEnabled) {
      session.setDebug(true)
    }
    val message: Message = messageFactory(session)
    var transport: Transport = null
    try {
      transport = session.getTransport("smtp")
      transport.connect(this.options.smtpServer, this.options.username, this.options.password)
      transport.sendMessage(message, message.getAllRecipients)
    }
    finally {
      if (transport != null) {
        transport.close
      }
    }
  }

  def toMailRequest(message: MDMessage): MailRequest = {
    val sendMailMessage: SendMail = message.asInstanceOf[SendMail]
    val template: Option[MailTemplate] = MailTemplate.find(sendMailMessage.template)
    val mailRequest: MailRequest = if (template.isDefined) {
      template.get.toMailRequest(sendMailMessage.name,
        sendMailMessage.email, sendMailMessage.properties,
        sendMailMessage.layout)
    }
    else {
      throw new RuntimeException("unable to find template, %s".format(sendMailMessage.template))
    }
    return mailRequest
  }

  def newMimeMessage(session: Session, request: MailRequest): Message = {
    val mimeMessage: MimeMessage = new MimeMessage(session)
    mimeMessage.setFrom(new InternetAddress(this.options.fromEmail))
    mimeMessage.setRecipients(Message.RecipientType.TO, request.recipients)
    mimeMessage.setSubject(request.subject)
    mimeMessage.setContent(request.body, "text/html")
    return mimeMessage
  }
}

/**
 * Algorithms for encoding the body of emails prior to storage.
 */
object SendMailWorker {
  /**
   * Perform a gzip over a string.
   * @param s the string to compress
   * @return gzip'ed output of the input string
   */
  def gzip(s: String): Array[Byte] = {
    val out: ByteArrayOutputStream = new ByteArrayOutputStream()
    val zip: GZIPOutputStream = new GZIPOutputStream(out)
    zip.write(s.getBytes("UTF-8"))
    // finish writes the gzip trailer without closing the byte stream. Without it the output is
    // truncated. An empty string still yields header and trailer bytes.
    zip.finish
    zip.close
    return out.toByteArray
  }

  /**
   * Perform a gzip and then base 64 encode the result.
   * @param s the string to compress and encode
   * @return a base 64 encoded string of the gzip'ed input string
   */
  def gzipBase64(s: String): String = {
    return Base64Helper.encode(this.gzip(s))
  }
}
