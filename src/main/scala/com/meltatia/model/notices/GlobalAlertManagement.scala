/*
 * Creates shared alerts for any target object, reflectively instantiating the alert class,
 * stamping the current time and saving it, with no template params.
 */
package com.meltatia.model.notices

import com.meltatia.util.TimeSource
import com.meltatia.model.LObject
import com.meltatia.model.hibernate.Polymorph._

trait GlobalAlertManagement {
  def target: LObject

  private def createGlobalAlert[A<:SharedAlert]()(implicit m:Manifest[A]) = {
    val alert = m.erasure.newInstance().asInstanceOf[A]
    alert.actionObject = target
    alert.createdAt = TimeSource.newDateTime
    alert.save()
    alert
  }

  //SharedAlerts
  def createWelcomeAlert() = createGlobalAlert[PassiveReconfirmAlert]()
  def createPricingDateSetAlert()     = createGlobalAlert[PricingDateSetAlert]()
  def createPriceSetAlert()           = createGlobalAlert[PriceSetAlert]()
  def createSharesAllocatedAlert      = createGlobalAlert[SharesAllocatedAlert]()
}
