/*
 * Builds email-send requests for the send_mail queue and chooses a layout name by branding. Sends
 * by organization look up the organization's brand id and hand off to the branded builder. That
 * builder adds the id under brandId in the template properties. Unbranded sends use the other
 * layout and leave the properties unchanged.
 */
package com.meltatia.queue.message

import com.meltatia.util.IdFactory
import com.meltatia.model.organization.Organization

object SendMail {
  val BRANDED_EMAIL_LAYOUT = "branded_email_template"
  val UNBRANDED_EMAIL_LAYOUT = "loyal3_email_template"

  def brandedSendMailByOrg(name: String, email: String, template: String, properties: Map[String, String], userId: String, orgId: String): SendMail = {
    val brandId = Organization.find(orgId).get.brandId
    brandedSendMail(name, email, template, properties, userId, brandId)
  }

  def brandedSendMail(name: String, email: String, template: String, properties: Map[String, String], userId: String, brandId: String): SendMail = {
    // Adding brandId replaces any brandId already in properties, so Map("a"->"1") with brand b
    // becomes Map("a"->"1","brandId"->b).
    SendMail(name, email, template, properties + ("brandId" -> brandId), userId, Some(BRANDED_EMAIL_LAYOUT))
  }

  def unbrandedSendMail(name: String, email: String, template: String, properties: Map[String, String], userId: String): SendMail = {
    SendMail(name, email, template, properties, userId, Some(UNBRANDED_EMAIL_LAYOUT))
  }
}

/**
 * Adds an email send request to the queue.
 * @param userId The user id of the toUser
 */
case class SendMail(
                     name: String,
                     email: String,
                     template: String,
                     properties: Map[String, String],
                     userId: String,
                     layout: Option[String] = None,
                     orgId: Option[String] = None,
                     reliable:Boolean = true,
                     pid:Option[String] = None,
                     id: String = IdFactory.generateId) extends MDMessage {
  /**
   * The builders above leave orgId and pid unset, and reliable defaults to true, unlike NoOp.
   */
  def camelEndPoint: String = "activemq:queue:send_mail"
}
