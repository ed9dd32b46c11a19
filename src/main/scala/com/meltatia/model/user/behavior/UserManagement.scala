/*
 * Account-management operations for the user this trait is mixed into: enabling and disabling the
 * account, creating and updating the employer, suitability and private-info records, manual
 * verification, and offer enrollment. Each update method loads the user's single PrivateInfo or
 * Employer record by "user.id" and writes it only when the value has changed. Each private-info
 * change also saves a PrivateInfoChangeActivity that records the old and new values, with the user
 * as owner and the PrivateInfo as creator. Both enrollment methods call failIfFrozen first, so a
 * frozen user gets an exception before any account is touched.
 */
package com.meltatia.model.user.behavior

import com.meltatia.util.logging.Logging
import com.meltatia.model.user._
import com.meltatia.model.component.EncryptedAddress
import com.meltatia.model.enums.{ExperianStatus, InvoiceState, UserState}
import com.meltatia.model.audit.PrivateInfoChangeActivity
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.action._
import com.meltatia.cache.CachedLogins
import com.meltatia.model.unsorted.Suitability
import com.meltatia.util.{TimeSource, Money}
import com.meltatia.model.offer.{Offer, AllocatedOffer}
import com.meltatia.model.fund_flow.OrderFunding
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.security.Sensitive

/**
 * Things a user can do to manage their account
 */
trait UserManagement extends Logging with UserContainer {

  /**
   * Abstract: every operation below reads or writes this user.
   */
  def user: NormalUser

  /**
   * The flag is saved first, and then the cached login for the primary email address is removed,
   * so later login lookups must rebuild it from the saved user.
   */
  def disableUser = {
    this.user.setDisabled(true)
    this.user.save()

    CachedLogins.remove(user.primaryEmailAddress.address)
  }

  def enableUser = {
    this.user.setDisabled(false)
    this.user.save()

    CachedLogins.remove(user.primaryEmailAddress.address)
  }

  def createEmployer(info: RegistrationDto) = {

    val employer = new Employer
    employer.occupation = info.getOccupation
    employer.name = info.getEmployerName
    employer.address = info.getEmployerAddress
    employer.city = info.getEmployerCity
    employer.state = info.getEmployerState
    employer.zip = info.getEmployerZip
    employer.user = this.user
    employer.save
    employer
  }

  /**
   * ackPotentialLoss is true only for the exact string "yes"; "Yes", "no" or null all give false.
   */
  def createSuitability(info: AllocatedReserveDto) = {
    val suitability = new Suitability
    suitability.bankAccountCash = info.bankBalance
    suitability.totalNetWorth = info.netWorth
    suitability.annualIncome = info.annualIncome
    suitability.ackPotentialLoss = info.understandPotentialLoss == "yes"

    suitability.user = this.user
    suitability.save
    suitability
  }

  /**
   * Warning!!
   * This method should be protected in some way that it can't just be called from the outside
   * someone should have to go through some series of authentications and confirmations before
   * calling this method
   */
  @Sensitive def markAsVerified() = {
    // The user is reloaded by id rather than using user, and find(...).get throws if the id no
    // longer exists.
    info("markAsVerified - marking user [id=%s] as verified" format (this.user.id))

    // get a fresh copy
    var me = NormalUser.find(user.id).get
    // Runs only for an unverified user and then returns true; an already verified user gets false
    // and nothing is changed, so repeated calls never re-advance invoices.
    if (me.verified == false) {
      // move all invoices to pending
      val invoices = me.findInvoicesByState(InvoiceState.unverified)
      (0 until invoices.size) foreach {
        index ⇒

          // The invoices come back as an indexed list, so they are read with get(index).
          val invoice = invoices.get(index)
          invoice.advanceStateTo(InvoiceState.pending)
      }

      me.experianStatus = ExperianStatus.manually_verified
      me.verified = true
      me.update()
      true
    }
    else {
      false
    }
  }

  /**
   * acceptedAt and phoneNumberUpdatedAt share TimeSource's clock, and the default payment account
   * type starts as "BankAccount".
   */
  def createPrivateInfo(info: RegistrationDto) = {

    val address = new EncryptedAddress
    address.address1 = info.address1
    address.address2 = info.address2
    address.city = info.city
    address.state = info.state
    address.zip = info.zip

    val privateInfo = new PrivateInfo

    privateInfo.setSocialSecurityNumberAndDigests(info.ssn)
    privateInfo.dateOfBirth = info.sqlDateString
    privateInfo.phoneNumber = info.phoneNumber
    privateInfo.address = address
    privateInfo.acceptedAt = TimeSource.newDateTime
    privateInfo.acceptedFromIpaddr = info.ipAddr
    privateInfo.phoneNumberUpdatedAt = TimeSource.newDateTime
    privateInfo.defaultPaymentAccountType = "BankAccount"

    // Digests are created only after every field is assigned, so they are computed from these
    // values.
    privateInfo.createDigests()
    privateInfo.user = this.user
    privateInfo.save
    privateInfo

  }

  def changeAddress(data: UserDto) {
    val newAddress = new EncryptedAddress
    newAddress.address1 = data.address1
    newAddress.address2 = data.address2
    newAddress.city = data.city
    newAddress.state = data.state
    newAddress.zip = data.zip

    updateAddress(newAddress)
  }

  def updateAddress(newAddress: EncryptedAddress) {

    // get throws if the user has no PrivateInfo yet; the same holds in the phone, DOB and SSN
    // updaters.
    val privateInfo = PrivateInfo.findByProperty("user.id" -> user.getId).get
    val oldAddress = privateInfo.address
    // Addresses are compared with equals; an equal address saves nothing and logs no activity.
    if (newAddress != oldAddress) {
      privateInfo.setAddress(newAddress)
      privateInfo.update()

      val activity = new PrivateInfoChangeActivity
      // Option turns a null address2 into "", so the details text never shows "null".
      val oldAddress2 = Option(oldAddress.address2.value).getOrElse("")
      val newAddress2 = Option(newAddress.address2.value).getOrElse("")

      activity.details = "Address Changed from %s %s, %s %s %s to %s %s, %s %s %s" format (oldAddress.address1.value, oldAddress2, oldAddress.city.value,
        oldAddress.state.value, oldAddress.zip.value, newAddress.address1.value, newAddress2, newAddress.city.value, newAddress.state.value, newAddress.zip.value)

      activity.owner = Polymorph.toPolymorph(user)
      activity.creator = Polymorph.toPolymorph(privateInfo)
      activity.action = "Address Changed"
      activity.save()
    }
  }

  def updatePhone(newPhone: String) {

    def filterDigits(s: String) = {
      s.filter(c ⇒ c.isDigit)
    }

    val privateInfo = PrivateInfo.findByProperty("user.id" -> user.getId).get
    val oldPhoneNumber = filterDigits(privateInfo.phoneNumber.value)

    // Only digits are compared: "(555) 123-4567" and "555-123-4567" both become "5551234567", so a
    // formatting-only change is skipped. newPhone is still stored exactly as typed.
    if (!oldPhoneNumber.equals(filterDigits(newPhone))) {
      privateInfo.phoneNumber = newPhone
      privateInfo.user = this.user
      // Digests are recomputed after the phone changes.
      privateInfo.createDigests()
      privateInfo.update()

      val activity = new PrivateInfoChangeActivity
      activity.details = "Phone number changed from %s to %s" format (oldPhoneNumber, newPhone)
      activity.owner = Polymorph.toPolymorph(user)
      activity.creator = Polymorph.toPolymorph(privateInfo)
      activity.action = "Phone Number Changed"
      activity.save()
    }
  }

  def createEmailVerificationToken(email: String) = {
    // get throws when no EmailAddress row has this address.
    val emailAddress = EmailAddress.findByProperty("address" -> email).get
    emailAddress.createToken[EmailAddressVerificationToken]()
  }

  def updateDOB(newDob: String) {
    val privateInfo = PrivateInfo.findByProperty("user.id" -> user.getId).get
    // Both the change check and the activity text use the masked(10) form of the stored date, not
    // the raw value.
    val oldDob = privateInfo.dateOfBirth.masked(10)

    if (!oldDob.equals(newDob)) {
      privateInfo.dateOfBirth = newDob
      privateInfo.update()

      val activity = new PrivateInfoChangeActivity
      activity.details = "Date of Birth Changed from %s to %s" format (oldDob, newDob)
      activity.owner = Polymorph.toPolymorph(user)
      activity.creator = Polymorph.toPolymorph(privateInfo)
      activity.action = "Date of Birth Changed"
      activity.save()
    }
  }

  /**
   * Returns the first four characters of the stored date, for example "1980" from "1980-05-17", or
   * null when no date is saved.
   */
  def yearOfBirth: String = {
    if (this.user.privateInfo.dateOfBirth == null) {
      null // no date of birth saved yet
    }
    else {
      this.user.privateInfo.dateOfBirth.value.take(4)
    }
  }

  /**
   * Bad input only logs an error and returns; nothing is thrown.
   */
  def updateYearOfBirth(year: String) {
    if (this.user.privateInfo.dateOfBirth == null) {
      error("Unable to save YOB for user[%s], no birth date on record" format (this.user.id))
    }
    else if (year.size != 4) {
      error("Unable to save YOB for user[%s], year[%s] must be four digits" format (this.user.id, year))
    }
    else {

      //Append the rest of the date from existing value
      val newDOB = year + this.user.privateInfo.dateOfBirth.value.drop(4)
      // Year "1975" with a stored "1980-05-17" gives "1975-05-17", which updateDOB saves and logs.
      updateDOB(newDOB)
    }
  }

  def updateSSN(newSsn: String) {

    val privateInfo = PrivateInfo.findByProperty("user.id" -> user.getId).get
    // As with the date of birth, the old value is the masked(9) form, and that form is what the
    // activity records.
    val oldSsn = privateInfo.ssn.masked(9)

    if (!oldSsn.equals(newSsn)) {
      privateInfo.setSocialSecurityNumberAndDigests(newSsn)
      privateInfo.update()

      val activity = new PrivateInfoChangeActivity
      activity.details = "SSN Changed from %s to %s" format (oldSsn, newSsn)
      activity.owner = Polymorph.toPolymorph(user)
      activity.creator = Polymorph.toPolymorph(privateInfo)
      activity.action = "SSN Changed"
      activity.save()
    }
  }

  /**
   * Each call through user checks its own field and logs its own activity, so only the fields that
   * changed produce records.
   */
  def updatePrivateInfo(data: ExperianDto) {
    this.user.updatePhone(data.phoneNumber)
    this.user.updateDOB(data.sqlDateString)
    this.user.updateSSN(data.ssn)
  }

  def updateExperianFields(data: ExperianUpdateDto): Unit = {
    this.user.updateExperianProfileInfo(data.toExperianDto)
    this.user.changeAddress(data.toExperianDto)
    this.user.updateDOB(data.dateOfBirth)
    this.user.updateSSN(data.ssn)
  }

  /**
   * The default hook does nothing. A hook runs after the shared fields are set and before
   * update(), so it can add or override fields.
   */
  private def updateEmployer[D <: UserDto](data: D, dtoSpecificUpdates: (Employer, D) ⇒ Unit = {
    (e: Employer, d: D) ⇒ ()
  }) {
    val employer = Employer.findByProperty("user.id" -> user.getId).get

    employer.name = data.employerName
    employer.address = data.employerAddress
    employer.city = data.employerCity
    employer.state = data.employerState
    employer.zip = data.employerZip
    employer.user = this.user
    //profile updates have occupation as well
    dtoSpecificUpdates(employer, data)

    employer.update()
  }

  def updateExperianEmployer(data: UserDto): Unit = this.updateEmployer(data)

  /**
   * Used in profile screen updates, has occupation field
   */
  def updateProfileEmployer(data: ProfileDto) {
    // Profile updates also set occupation through the hook.
    this.updateEmployer(data, {
      (e: Employer, d: ProfileDto) ⇒ e.occupation = d.occupation
    })
  }

  /**
   * Returns Some(confirmation number) on success; a frozen user or a failed lookup throws instead.
   * Without funding, the cash part is 0 and the bank part is the offer's minimumAccountBalance;
   * with funding, its own split is used.
   */
  def enrollUserInAllocatedOffer(offer: AllocatedOffer, reserveAmount: Money, ipAddr: String, funding: Option[OrderFunding] = None): Option[String] = {

    failIfFrozen("signup for new offers")

    //get users accounts
    val bankAccount = user.bankAccount
    val cashAccount = user.cashAccount

    val depositAmount = offer.minimumAccountBalance
    val fundingFromCash = funding.map(_.fromCash).getOrElse(new Money(0))
    val fundingFromBank = funding.map(_.fromBankAccounts).orElse(Some(depositAmount))

    // An ACH deposit is made only when the bank part is above zero, for example 500 from
    // minimumAccountBalance 500 with no funding. A zero part gives None, so the reservation is
    // created without an ACH request.
    val achFundRequest = fundingFromBank.filter(_ > 0).map(bankAmount ⇒ {
      val depositResult = user.depositFunds(bankAmount, offer.organization.id, offerId = Some(offer.id), ipAddr, bankAccount.id)
      AchFundRequest.find(depositResult.achFundRequestId).get
    })

    // The reservation always records the full minimum balance as depositAmount, whatever the
    // funding split.
    val reservation = user.createIpoReservation(offer, reserveAmount, depositAmount, fundingFromCash, achFundRequest, ipAddr, cashAccount)

    user.sendAllocatedOfferEnrollSuccessEmail(offer)

    user.createSignupSuccessAlert(offer)
    Some(reservation.confirmationNumber)
  }

  def enrollUserInCsopOffer(offer: Offer, buyInfo: BuyDto): Option[String] = {
    failIfFrozen("signup for new offers")

    buyInfo.buyShares(user, offer, true)
  }

  def isFrozen = User.FROZEN_STATES.contains(user.state)

  def isPartiallyFrozen = user.state == UserState.Frozen_Except_Sells

  /**
   * Throws RuntimeException for either frozen check, for example "User in a frozen state cannot
   * signup for new offers".
   */
  def failIfFrozen(blockedAction: String) {
    if (isFrozen || isPartiallyFrozen) throw new RuntimeException("User in a frozen state cannot %s" format (blockedAction))
  }

}
