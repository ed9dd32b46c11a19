/*
 * Holds one rendered email and gives its single named recipient as a javax.mail address.
 */
package com.meltatia.mail

import javax.mail.Address
import javax.mail.internet.InternetAddress

case class MailRequest(name:String, email:String, subject:String, body:String) {
  def recipients: Array[Address] = Array[Address](new InternetAddress(email, name))
}
