package com.meltatia.mail

import java.util.Properties

import collection.JavaConversions._
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging

/**
 * Options used to describe how an email should be sent.
 */
class MailerOptions extends Logging {
  /**
   * The SMTP host where the message should be uploaded.
   */
  var smtpServer: String = null

  /**
   * The SMTP server's port.
   */
  var smtpPort: Int = 465

  /**
   * The credentials used to authenticate with the smtp server.
   */
  var username: String = null
  var password: String = null

  /**
   * The email/name used in the from field of the email header.
   */
  var fromEmail: String = "do-not-reply-test@mailer.example"
  var fromName: String = "Mailer Admin"

  /**
   * Flag used to designate if TLS should be used or not.
   */
  var useTLS: Boolean = true

  /**
   * Flag used to determine if SMTP authentication is required.
   */
  var smtpRequiresAuth: Boolean = true

  /**
   * Extract java mail properties from the mailer options.
   * @return Instance of java.util.Properties filled in with values from the mailer options.
   */
  def javaMailProperties: Properties = {
    val properties = new Properties
    // Properties is a Hashtable and rejects null values, so smtpServer must be set before this is
    // called.
    properties.put("mail.smtp.host", this.smtpServer)
    properties.put("mail.smtp.port", this.smtpPort.toString)
    if (this.useTLS) {
      properties.put("mail.smtp.starttls.enable", "true")
      // The socket factory wraps the connection in SSL from the first byte on the same port as
      // smtpPort. Fallback false stops JavaMail retrying with a plain socket.
      properties.put("mail.smtp.socketFactory.port", smtpPort.toString)
      properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory")
      properties.put("mail.smtp.socketFactory.fallback", "false")
    }
    if (this.smtpRequiresAuth) {
      properties.put("mail.smtp.auth", "true")
    }
    if (this.isDebugEnabled) {
      properties.put("mail.debug", "true")
    }
    if (this.isTraceEnabled) {
      trace("JavaMail properties:")
      properties.toMap.keySet.toList.sortWith(_ <= _).foreach(key => {
        trace("\t%-345s = %s".format(key, properties.get(key)))
      })
    }
    return properties
  }
}

/**
 * Factory object used to help create mailer options instances.
 */
object MailerOptions {
  /**
   * @return Create a mailer options instance with defaults loaded from the CoreConfig
   */
  def defaultOptions: MailerOptions = {
    // Every field is overwritten from CoreConfig, so the field defaults above only apply to a bare
    // new MailerOptions.
    val options = new MailerOptions
    options.smtpServer = CoreConfig.mailSmtpHost
    options.smtpPort = CoreConfig.mailSmtpPort
    options.username = CoreConfig.mailSmtpUsername
    options.password = CoreConfig.mailSmtpPassword
    options.fromEmail = CoreConfig.mailFromEmail
    options.fromName = CoreConfig.mailFromName
    options.useTLS = CoreConfig.mailSmtpUseTLS
    options.smtpRequiresAuth = CoreConfig.mailSmtpAuthRequired
    return options
  }
}
