/*
 * Sends the offer's organization brand reminder to users whose orders on the offer are neither
 * rejected nor withdrawn.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.config.CoreConfig
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.user.NormalUser
import com.meltatia.model.organization.Organization

case class ReminderEmail(offerId:String) extends BrandedBulkMail with OfferBulkMailHelper {
  /**
   * Lazy, so the offer and its organization are loaded only on first use.
   */
  lazy val brandId: String = Organization.object2finders(offer.organization).brandId

  def query() = {
    // The empty first list adds no IN filter, so only the NOT IN exclusion applies.
    fetchUsersForOffer(offerId,
                       Seq(),
                       Seq(InvoiceState.rejected, InvoiceState.withdrawn))

  }

  def template = "reminder"
  def templateParams(user:NormalUser) = Map(
    "orgName" -> offer.organization.name
    , "countdownUrl" -> CoreConfig.countdownUrl(offer.id)
    , "loginUrl" -> CoreConfig.loginUrl
  )
}
