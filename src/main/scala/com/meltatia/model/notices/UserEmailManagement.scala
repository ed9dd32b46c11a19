/*
 * Sends a user's notification emails by choosing a template name and a parameter map and passing
 * them to the user's sendUnbrandedEmail or sendBrandedEmail. Branded sends also pass an
 * organization id, taken from an offer or from the user. Many methods merge in commonParams from
 * the companion object, which supplies the date, login URL and contact URL. Methods for allocated
 * offers reload the offer when its organization is null before reading organization fields.
 */
package com.meltatia.model.notices

import com.meltatia.model.user.NormalUser
import com.meltatia.util.logging.Logging
import com.meltatia.util.Formatting
import com.meltatia.util.TimeSource
import com.meltatia.config.CoreConfig
import com.meltatia.model.offer.CsopOffer
import com.meltatia.model.offer.IpoOffer
import com.meltatia.model.offer.Offer
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.offer.FollowOnOffer

/** Helper trait for User classes for sending emails
  */
trait UserEmailManagement extends Formatting with Logging {
  import UserEmailManagement._

  /**
   * Abstract; every email in this trait is sent through this user.
   */
  def user : NormalUser

  def sendRejectionEmail() {
    user.sendUnbrandedEmail("rejection", commonParams)
  }

  def sendEmailAddressVerificationEmail(email : String, verifyUrl : String) {
 
    // The given address goes in the optional third argument, which the rejection and liquidation
    // sends leave out.
    user.sendUnbrandedEmail("verificationEmail", commonParams + ("verifyUrl" -> verifyUrl), Some(email))
  }

  def sendUpdateVerificationEmail(email : String, verifyUrl : String) {
    user.sendUnbrandedEmail("updateVerificationEmail", commonParams + ("verifyUrl" -> verifyUrl), Some(email))
  }

  def sendResetPasswordEmail(email : String, newPasswordUrl : String) {
    user.sendUnbrandedEmail("resetPassword", commonParams + ("newPasswordUrl" -> newPasswordUrl), Some(email))
  }

  def sendExperianFailedEmail() {
    // Get smarter about selecting a template.  Maybe we have a 'reason' parameter
    user.sendUnbrandedEmail("experianFailed", commonParams)
  }
  def ofacFailed() {
    // Get smarter about selecting a template.  Maybe we have a 'reason' parameter
    user.sendUnbrandedEmail("experianOfacFailed", commonParams)
  }

  def sendCsopEnrollSuccessEmail(offer : CsopOffer) {
    val orgName = offer.organization.name
    val planName = offer.organization.planName
    // With ++, commonParams keys would overwrite matching keys on the left; planName and orgName
    // do not clash with them.
    user.sendBrandedEmail("csopEnrollSuccess", offer.organization.id, Map("planName" -> planName, "orgName" -> orgName) ++ commonParams)
  }

  def sendAipSkippedEmail(offer : Offer, reason : String) {
    user.sendBrandedEmail("aipSkipped", offer.organization.id, Map("orgName" -> offer.organization.name, "reason" -> reason) ++ commonParams)
  }

  def sendLiquidationInitialEmail() {
    user.sendUnbrandedEmail("liquidationInitial", commonParams)
  }
  def sendLiquidationFinalEmail() {
    user.sendUnbrandedEmail("liquidationFinal", commonParams)
  }
  /**
   * Reloads the offer only when its organization is null; the .get throws if no offer with that id
   * exists.
   */
  // Get a fresh copy of the offer if its organization is missing
  private def withOrganization(offer : AllocatedOffer) = if (offer.organization == null) AllocatedOffer.find(offer.id).get else offer

  /**
   * Returns a key/value pair, so callers can put it straight into Map(...).
   */
  private def orgNameParam(offer : AllocatedOffer) = {
    val curOffer = withOrganization(offer)
    "orgName" -> curOffer.organization.name
  }

  def sendSignupSuccessEmail(verifyUrl : String) {
    // Uses only verifyUrl, so this email gets no date, loginUrl or contactUrl.
    user.sendUnbrandedEmail("signupSuccess", Map("verifyUrl" -> verifyUrl))
  }

  def sendAllocatedOfferEnrollSuccessEmail(offer : AllocatedOffer) {
    // IpoOffer and FollowOnOffer are checked first. Any other AllocatedOffer subtype logs an error
    // and returns without sending.
    val template = offer match {
      case ipo : IpoOffer => "ipoEnrollSuccess"
      case followOn : FollowOnOffer => "followOnEnrollSuccess"
      case ao : AllocatedOffer => {
        error("Unable to send allocated offer enrollment email.  Unknown offer type: " + ao.getClass.getSimpleName)
        return
      }
    }
    val orgName = offer.organization.name
    // Any failure while looking up the pricing date becomes the placeholder text, so the email is
    // still sent.
    val pricingDate = try { offer.getPricingDateOrFail.pricingDate.toDateString } catch { case _ : Throwable => ("[NOT AVAILABLE]") }
    val countdownLink = CoreConfig.countdownUrl(offer.id)
    user.sendBrandedEmail(template, offer.organization.id, Map("orgName" -> orgName, "pricingDate" -> pricingDate, "countdownLink" -> countdownLink, "contactUrl" -> CoreConfig.contactUsUrl))
  }
  def sendPassiveWithdrawEmail(offer : IpoOffer) {
    val curOffer = withOrganization(offer)
    // The offer is already reloaded here, so the withOrganization call inside orgNameParam finds a
    // non-null organization and keeps the same offer.
    user.sendBrandedEmail("passiveWithdraw", curOffer.organization.id, Map(orgNameParam(curOffer)))
  }
  def sendActiveWithdrawEmail(offer : IpoOffer) {
    val curOffer = withOrganization(offer)
    user.sendBrandedEmail("activeWithdraw", curOffer.organization.id, Map(orgNameParam(curOffer), "loginUrl" -> CoreConfig.loginUrl))
  }

  def sendCreditCardChargedFailedEmail() {
    user.sendUnbrandedEmail("credit_card_charge_failed", Map("loginUrl" -> CoreConfig.loginUrl))
  }
  
  def sendExperianPassedEmail() {
    // Branded with the user's own organization rather than an offer's.
    user.sendBrandedEmail("experianPassed", user.organization.id, Map("orgName" -> user.organization.name, "loginUrl" -> CoreConfig.loginUrl))
  }

}

object UserEmailManagement extends Formatting {
  /**
   * Being a def, this is rebuilt on every access, so "date" is the current TimeSource time when
   * each email is built.
   */
  def commonParams = Map[String, String]("date" -> TimeSource.newDateTime.toDateString, "loginUrl" -> CoreConfig.loginUrl, "contactUrl" -> CoreConfig.contactUsUrl)
}
