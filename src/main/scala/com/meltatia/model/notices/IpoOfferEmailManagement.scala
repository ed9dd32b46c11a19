/*
 * Mixes email-sending entry points into anything that supplies an AllocatedOffer.
 */
package com.meltatia.model.notices

import com.meltatia.model.offer.AllocatedOffer

object IpoOfferEmailManagement {
  
}

trait IpoOfferEmailManagement {
  def offer: AllocatedOffer

  def sendSharesAllocatedEmail() {
  }

  def sendReminderEmail() {
  }
}
