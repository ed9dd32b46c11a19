/*
 * Builds a branded mail telling users their offer shares were allocated, sent to users fetched for
 * the offer by the released invoice state.
 */
package com.meltatia.queue.message.bulkmail

import com.meltatia.model.user._

import com.meltatia.model.enums.InvoiceState._
import com.meltatia.model.organization.Organization

import com.meltatia.config.CoreConfig

case class SharesAllocatedEmail(offerId: String) extends BrandedBulkMail 
                                             with OfferBulkMailHelper {

  def query() =
    fetchUsersForOffer(
      offerId,
      Seq(released),
      Seq()
    )

  def template = "sharesAllocated"
  def templateParams(user: NormalUser) = {
    Map(
      "orgName" -> offer.organization.name,
      "loginUrl" -> CoreConfig.loginUrl
    )
  }

  /**
   * The brand comes from the offer's organization and is looked up once, on first use.
   */
  lazy val brandId = Organization.object2finders(offer.organization).brandId

}
