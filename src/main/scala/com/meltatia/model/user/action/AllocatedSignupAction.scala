/*
 * Adds the allocated-offer step to signup: it reloads the offer by id and records suitability from
 * the reserve only when the offer requires it.
 */
package com.meltatia.model.user.action

import com.meltatia.model.offer.{AllocatedOffer}
import com.meltatia.model.user.NormalUser

class AllocatedSignupAction(val offerId: String, val reserve: AllocatedReserveDto, val registration: RegistrationDto) extends SignupAction[AllocatedOffer] {
  protected def createTypeSpecificData(user: NormalUser) {
    // Throws, failing the signup, when offerId names no allocated offer.
    val offer = AllocatedOffer.find(offerId).getOrElse(throw new RuntimeException("Not in the correct offer type!"))

    if (offer.suitabilityRequired) {
      user.createSuitability(reserve)
    }
  }
}
