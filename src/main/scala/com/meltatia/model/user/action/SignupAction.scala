package com.meltatia.model.user.action

import com.meltatia.action.Action
import com.meltatia.model.user.{NormalUser, User}
import com.meltatia.model.offer.{CsopOffer, AllocatedOffer, Offer}
import com.meltatia.model.account.CreditCardAccount
import com.meltatia.model.enums.FundingSource
import com.meltatia.util.Money
import com.meltatia.config.CoreConfig
import com.meltatia.web.DataBinder

/**
 * Represents an action of signing up for a new account and enrolling in an offer.
 */
trait SignupAction[O <: Offer] extends Action[SignupEnrollActionResults] {

  def offerId: String
  /**
   * The reserve DTO type follows the offer type O, so each subclass binds a matching DTO.
   */
  def reserve: O#ReserveDto
  def registration: RegistrationDto

  override def dataBinder: DataBinder = null

  /**
   * Hook called inside createUser after the initial accounts exist and reserve.source is set, but
   * before the verification email is sent.
   */
  protected def createTypeSpecificData(user: NormalUser)

  protected def onExecute = {
    // Throws NoSuchElementException when no offer has this id, before any user records are
    // created.
    val offer = Offer.find(offerId).get

    val user = createUser(offer)

    // Enroll the user in the offer according to the offer's type.
    val confirmation = offer match {
      case allocatedOffer: AllocatedOffer => user.enrollUserInAllocatedOffer(allocatedOffer, Money(reserve.amount), registration.ipAddr)
      case csopOffer: CsopOffer => user.enrollUserInCsopOffer(csopOffer, reserve)
      // Must stay the last case, because a match on the base type would catch every offer.
      case offer: Offer => throw new RuntimeException("Trying to signup for offer type that we do not handle yet: %s.  Offer id=%s".format(offer.getClass.getSimpleName, offerId))
    }

    SignupEnrollActionResults(user.id, confirmation)
  }

  def createUser(offer: Offer): NormalUser = {
    // Register the user with the offer/registration information.
    val user = NormalUser.createUserWithOffer(offer, registration)
    user.source = User.WEBSITE_SOURCE

    // Generate the email info for the new email address and make it the primary email address.
    val emailInfo = user.addEmailAddress(registration.emailAddress)
    emailInfo.emailAddress.setPrimaryEmail(true)
    emailInfo.emailAddress.save()

    val organization = Offer.find(offer.id).get.organization

    // Create the user's plan if necessary.
    user.createPlanIfNecessary(organization)

    // Create the user's BUY and SELL Account objects if necessary.
    user.createBuyAndSellAccountsIfNecessary(organization)

    // Create the user's profile.
    user.createProfile(registration)

    // Create the user's private info.
    user.createPrivateInfo(registration)

    // Creates the user's employment record
    user.createEmployer(registration)

    // Create the fund and cash accounts for the user.
    val initialAccounts = user.createInitialAccounts(registration)

    // Any fund account other than a credit card counts as ACH. This is set before
    // createTypeSpecificData and enrollment receive the reserve.
    reserve.source = if (initialAccounts.fundAccount.isInstanceOf[CreditCardAccount]) FundingSource.CREDIT_CARD else FundingSource.ACH

    // Create the data for the type of offer.
    createTypeSpecificData(user)

    // Send the email verification email.
    user.sendEmailAddressVerificationEmail(emailInfo.emailAddress.address, CoreConfig.emailVerificationUrl(emailInfo.verificationToken.get.guid))

    user
  }
}
