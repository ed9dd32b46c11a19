/*
 * Signup for direct offers with a CSOP reserve; its type-specific step adds nothing, so only the
 * shared signup flow runs.
 */
package com.meltatia.model.user.action

import com.meltatia.model.offer.{DirectOffer}
import com.meltatia.model.user.NormalUser

class CsopSignupAction(val offerId: String, val reserve: CsopReserveDto, val registration: RegistrationDto) extends SignupAction[DirectOffer] {
  protected def createTypeSpecificData(user: NormalUser) {
    // No CSOP specific data to create.
  }
}
