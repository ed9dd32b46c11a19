/*
 * Describes a bulk email job as a message. Subclasses choose recipients in query, name a template,
 * and give parameters for each user. mailMessage builds the SendMail for one recipient. The
 * branded and unbranded subclasses differ only in whether brandId goes into that SendMail.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.queue.message.{SendMail, MDMessage}
import com.meltatia.util.IdFactory
import com.meltatia.model.user.NormalUser

/**
 * Wraps a long running job that obtains a list of users from a query method and then
 * sends a templated email.
 */
abstract class BulkMail(val reliable:Boolean = true,
                       val pid:Option[String] = None,
                val id:String = IdFactory.generateId) extends MDMessage {

  def query() : List[NormalUser]

  def template:String
  def templateParams(user:NormalUser):Map[String,String]

  /**
   * Defaults to the ActiveMQ bulk_mail queue, and subclasses may override it.
   */
  def camelEndPoint: String = "activemq:queue:bulk_mail"

  def mailMessage(name:String, userId:String, emailAddress:String, params:Map[String,String]) : SendMail

}

abstract class BrandedBulkMail extends BulkMail {
  def brandId:String
  def mailMessage(name:String, userId:String, emailAddress:String, params:Map[String,String]) = {
    // The template comes from the concrete subclass, so the same subclass must also supply
    // brandId.
    SendMail.brandedSendMail(name, emailAddress, template, params, userId, brandId)
  }
}

abstract class UnbrandedBulkMail extends BulkMail {
  def mailMessage(name:String, userId:String, emailAddress:String, params:Map[String,String]) = {
    SendMail.unbrandedSendMail(name, emailAddress, template, params, userId)
  }
}
