/*
 * Creates alerts about the mixed-in offer. Shared alerts are built reflectively from the requested
 * class, given the offer, flattened template params and the current time, then saved. Per-user
 * active reconfirm alerts are made in batches: createActiveReconfirmAlerts hands
 * findAndCreateAlerts to loopUntilDone with the configured batch size.
 */
package com.meltatia.model.notices

import com.meltatia.util.TimeSource
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.ipo.IpoOptIn
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.NormalUser
import com.meltatia.config.CoreConfig
import com.meltatia.util.BatchHelper

trait AllocatedOfferAlertManagement extends BatchHelper {
  def offer: AllocatedOffer

  private def countdownUrlTemplateParam = "countdown-link [href]" -> CoreConfig.countdownUrl(offer.id)
  private def issuerNameTemplateParam = "alert-issuer-name" -> offer.organization.name

  private def createGlobalAlert[A<:SharedAlert](templateParams: (String,String)*)(implicit m:Manifest[A]) = {
    // Reflection needs A to have a public no-argument constructor.
    val alert = m.erasure.newInstance().asInstanceOf[A]
    alert.actionObject = offer
    // Pairs ("a","1") and ("b","2") become "a->1;b->2"; with no params, as for
    // OfferCancelledAlert, the result is empty.
    alert.templateParams = templateParams map { p => "%s->%s".format(p._1, p._2) } mkString(";")
    alert.createdAt = TimeSource.newDateTime
    alert.save()
    alert
  }

  //SharedAlerts
  def createPassiveReconfirmAlert() = createGlobalAlert[PassiveReconfirmAlert](issuerNameTemplateParam)
  def createPricingDateSetAlert() = createGlobalAlert[PricingDateSetAlert](issuerNameTemplateParam, countdownUrlTemplateParam)
  def createPriceSetAlert() = createGlobalAlert[PriceSetAlert](issuerNameTemplateParam, countdownUrlTemplateParam)
  def createSharesAllocatedAlert = createGlobalAlert[SharesAllocatedAlert](issuerNameTemplateParam)
  def createOfferCancelledAlert = createGlobalAlert[OfferCancelledAlert]()

  def createActiveReconfirmAlerts() {
    // create alerts batch by batch for opted-in users that don't have one yet
    loopUntilDone(CoreConfig.batchMaxEntries, findAndCreateAlerts)
  }

  /**
   * Returns how many users got an alert in this batch. Opted-in users of this offer who already
   * have a user_alerts row of this type are left out.
   */
  private def findAndCreateAlerts: Int = {
    val sql = """
      SELECT user_id FROM ipo_opt_ins WHERE offer_id = ? and opt = ?
      AND user_id NOT IN (
        SELECT user_id FROM user_alerts WHERE action_object_id = ? AND type = ?
      )
      LIMIT ?
    """
    val alertType = classOf[ActiveReconfirmAlert].getSimpleName

    Querulous.select(sql, offer.id, IpoOptIn.OPT_IN, offer.id, alertType, CoreConfig.batchMaxEntries) { row =>
      // Option.get throws if an opted-in user id has no matching NormalUser.
      val user = NormalUser.find(row.getString(1)).get
      user.createActiveReconfirmAlert(offer)
      user.id
    }.size
  }
}
