/*
 * Implements profile-related actions for the `NormalUser` returned by `user`, which every method
 * reads or updates. Mail goes through `sendEmail`, which builds a `SendMail` message and enqueues
 * it. Passwords are checked by re-encoding with the stored salt, and are replaced with a fresh
 * salt. Address changes run `updateEmailAddress` → `changeEmailAddress` (directly or via
 * `addEmailAddress`), then send a verification link when a token was created. Profile and Experian
 * updates, and account freezes, write fields and persist them immediately.
 */
package com.meltatia.model.user.behavior

import java.util.UUID.randomUUID

import com.meltatia.action.Audit
import com.meltatia.action.Behavior
import com.meltatia.action.Ignore
import com.meltatia.config.CoreConfig
import com.meltatia.model.audit._
import com.meltatia.model.enums._
import com.meltatia.model.user._
import com.meltatia.model.user.action.ExperianDto
import com.meltatia.model.user.action.ProfileDto
import com.meltatia.model.user.action.RegistrationDto
import com.meltatia.queue.MessageQueue
import com.meltatia.queue.message.SendMail
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.security.RubyPasswordHelper
import com.meltatia.model.user.action.UserDto
import com.meltatia.util.TimeSource

/**
 * `verificationToken` is None when the address was already verified, and Some when a verification
 * token was just created for it.
 */
case class EmailAddressUpdateResults(emailAddress: EmailAddress, verificationToken: Option[EmailAddressVerificationToken])

/**
 * Sidecar definition encapsulating user profile related actions and audits.
 */
trait ProfileManagement extends Behavior with UserContainer {

  def behaviorTarget = user

  def user: NormalUser

  /**
   * Builds a closure that wraps `SendMail.brandedSendMailByOrg` with the template and org id;
   * `sendEmail` then supplies the name, address and merge fields.
   */
  def sendBrandedEmail(template: String, orgId: String, params: Map[String, String] = Map(), emailAddress: Option[String] = None) {
    def message(userName: String, address: String, merges: Map[String, String]) = {
      SendMail.brandedSendMailByOrg(userName, address, template, merges, user.id, orgId)
    }
    sendEmail(message, emailAddress, params)
  }

  def sendUnbrandedEmail(template: String, params: Map[String, String] = Map(), emailAddress: Option[String] = None) {
    def message(userName: String, address: String, merges: Map[String, String]) = {
      SendMail.unbrandedSendMail(userName, address, template, merges, user.id)
    }
    sendEmail(message, emailAddress, params)
  }

  /**
   * The recipient defaults to the user's primary address, and "name" is always added to the
   * merges. Because `Map +` replaces keys, a caller's "name" is overwritten; for example,
   * Map("code" -> "1") becomes Map("code" -> "1", "name" -> fullName).
   */
  private def sendEmail(mailMessage: (String, String, Map[String, String]) => SendMail,
    emailAddressOpt: Option[String],
    params: Map[String, String]) {
    val fullName = user.fetchFullName
    val emailAddress = emailAddressOpt.getOrElse(user.fetchPrimaryEmailAddress)
    val properties = params + ("name" -> fullName)
    val email = mailMessage(fullName, emailAddress, properties)
    MessageQueue.enqueue(email)
  }

  @Ignore
  @Audit(category = "profile", subcategory = "verify_password", description = "verify the user's email address")
  def verifyPassword(password: String) {
    // Re-encodes the candidate with the user's stored salt and compares it with the stored hash;
    // it returns normally on a match and throws InvalidPasswordException otherwise.
    val encoded = RubyPasswordHelper.encodePassword(password, user.salt)
    val stored = user.encryptedPassword;
    if (encoded != stored) {
      throw new InvalidPasswordException
    }
  }

  def createProfile(info: RegistrationDto) = {
    val profile = new Profile
    profile.olapDirtyAt = TimeSource.newDateTime
    profile.firstName = info.firstName
    profile.middleInitial = info.middleInitial
    profile.lastName = info.lastName
    profile.otherLastName = info.otherLastName
    // Only the exact string "yes" sets the flag; any other value, including "Yes", leaves it
    // false.
    profile.allowOffersAndPromotions = info.allowOffersAndPromotions == "yes"
    profile.user = user
    profile.save
    profile
  }

  @Audit(category = "profile", subcategory = "change_password", description = "change a user's password")
  def changePassword(newPassword: String, oldPassword: String) {
    // If the current password is wrong, the next line throws an exception
    verifyPassword(oldPassword)
    setNewPassword(newPassword)
  }

  @Audit(category = "profile", subcategory = "new_password", description = "set a new password for the user (usually as part of a password reset)")
  def setNewPassword(newPassword: String) {
    // Reloads the user by id instead of writing to `user`, so the user must exist, since
    // `Option.get` throws on None.
    val localUser = NormalUser.find(user.getId).get
    // A new random salt is generated on every change, so setting the same password again still
    // produces a different stored hash.
    localUser.salt = randomUUID.toString
    localUser.encryptedPassword = RubyPasswordHelper.encodePassword(newPassword, localUser.salt)
    localUser.update

    val activity = new PasswordChangeActivity()
    activity.details = "Password changed by user %s".format(user.id)
    activity.owner = user
    activity.creator = user
    activity.action = "Password Changed"
    activity.save
  }

  @Audit(category = "profile", subcategory = "change_email_address", description = "change to a new email address")
  private def changeEmailAddress(emailAddress: EmailAddress): EmailAddressUpdateResults = {
    // A verified address is made primary and gets no token; an unverified one gets a new token and
    // is not made primary here.
    val token = if (emailAddress.verified) {
      // We are setting the e-mail address to one that is verified, so just ensure 
      // that it is marked as primary
      emailAddress.setAsPrimary

      // No need to return the token
      None
    } else {
      // The user is requesting an e-mail address that is not verified, so create
      // a verification token for it.
      Some(emailAddress.createToken[EmailAddressVerificationToken])
    }

    val activity = new EmailChangeActivity()
    activity.details = emailAddress.address
    activity.owner = user
    // The creator of this activity is the address itself, while the password activity uses the
    // user.
    activity.creator = emailAddress
    activity.action = "Email Address Changed"
    activity.save

    EmailAddressUpdateResults(emailAddress, token)
  }

  @Audit(category = "profile", subcategory = "add_email_address", description = "add a new email address")
  def addEmailAddress(email: String): EmailAddressUpdateResults = {
    // A new address always starts unverified and non-primary, so `changeEmailAddress` always
    // creates a token for it.
    val emailAddress = new EmailAddress
    emailAddress.address = email
    emailAddress.verified = false
    emailAddress.user = user
    emailAddress.primaryEmail = false
    emailAddress.olapDirtyAt = TimeSource.newDateTime
    emailAddress.saveOrUpdate

    changeEmailAddress(emailAddress)
  }

  def updateEmailAddress(email: String): Option[EmailAddressUpdateResults] = {

    val oldEmail = user.fetchPrimaryEmailAddress
    val existingEmail = EmailAddress.findByProperty(("address" -> email))

    // short-circuit if old and new are the same
    if (oldEmail.equals(email)) {
      existingEmail.get.setAsPendingVerification(false)
      return None
    }

    // An address held by another user is rejected, while one already owned by this user is reused
    // rather than duplicated.
    if (existingEmail.isDefined && existingEmail.get.user.id != user.id) {
      throw new EmailExistsException
    }

    val results = existingEmail match {
      case Some(existing) => changeEmailAddress(existing)
      case None => addEmailAddress(email)
    }

    // If we have a token, the e-mail address is pending verification
    results.verificationToken match {
      // The link is built from the token's guid, and the address stays pending until
      // `verifyEmailAddress` receives that guid.
      case Some(token) => {
        val verificationURL = CoreConfig.emailVerificationUrl(token.guid)
        user.sendUpdateVerificationEmail(email, verificationURL)
        results.emailAddress.setAsPendingVerification(true)
      }
      case None => {
        // The e-mail address is already verified, so it is no longer
        // pending verification.
        existingEmail.get.setAsPendingVerification(false)
      }
    }

    Some(results)
  }

  def verifyEmailAddress(token: String): Boolean = {
    // Returns true only on the first successful verification; an address that is already verified
    // returns false without change.
    def processVerification(emailAddress: EmailAddress): Boolean = {
      if (!emailAddress.getVerified) {
        emailAddress.verify
        true
      } else {
        false
      }
    }

    // An unknown guid returns false instead of throwing.
    val verificationToken = EmailAddressVerificationToken.findByProperty(("guid" -> token))
    if (verificationToken.isDefined) {
      val emailAddress = verificationToken.get.getTokenable.toInstance[EmailAddress]()
      processVerification(emailAddress)
    } else {
      false
    }
  }

  /**
   * The DTO-specific updates run after the shared name fields and before `update`, so their
   * changes are saved in the same write. The default is a no-op.
   */
  private def updateProfileInfo[D <: UserDto](data: D, dtoSpecificUpdates: (Profile, D) => Unit = (p: Profile, d: D) => {}) {
    val profile = Profile.findByProperty(("user.id" -> user.getId)).get
    profile.olapDirtyAt = TimeSource.newDateTime
    profile.firstName = data.firstName
    profile.middleInitial = data.middleInitial
    profile.lastName = data.lastName
    profile.otherLastName = data.otherLastName
    dtoSpecificUpdates(profile, data)
    profile.user = user
    profile.update
  }

  def updateEnrollmentProfileInfo(data: ProfileDto) {
    def updates(profile: Profile, dto: ProfileDto) = { profile.allowOffersAndPromotions = dto.allowOffersAndPromotions == "yes" }
    updateProfileInfo(data, updates _)
  }

  def updateExperianProfileInfo(data: ExperianDto) {
    updateProfileInfo(data)
  }

  def changeExperianStatus(status: ExperianStatus) {
    user.experianStatus = status
    user.update
  }

  @Audit(category = "profile", subcategory = "update_experian_info", description = "user updated their experian information")
  def updateExperianInfo(data: ExperianDto) {
    user.updateExperianProfileInfo(data)
    user.updatePrivateInfo(data)
    user.changeAddress(data)
    user.changeExperianStatus(ExperianStatus.waiting)
    user.updateExperianEmployer(data)
  }

  /**
   * Each freeze sets one `UserState` value and persists it at once; the three methods differ only
   * in the state they set.
   */
  def freezeExceptSells() {
    user.state = UserState.Frozen_Except_Sells
    user.update
  }

  def freezePerm() {
    user.state = UserState.Frozen_Perm
    user.update
  }

  def freezeTemp() {
    user.state = UserState.Frozen_Temp
    user.update
  }

}

object ProfileManagement

/**
 * An exception thrown when an already existing e-mail address is passed in the update request.
 */
class EmailExistsException extends RuntimeException
