/*
 * Snapshots a pre-registration for an offer, joining a RegistrationDto's contact fields with the
 * chosen offer's reservation choices; createdAt defaults to TimeSource's current time.
 */
package com.meltatia.model.user.action

import org.joda.time.DateTime
import com.meltatia.util.TimeSource
import com.meltatia.model.offer.Offer

case class PreRegistrationRecord(
  offerId: String,
  firstName: String,
  lastName: String,
  emailAddress: String,
  amount: String,
  onetime: Boolean,
  customAmount: Boolean,
  dayOfMonth: Int,
  createdAt: DateTime = TimeSource.newDateTime
) {
}

object PreRegistrationRecord {
  /**
   * O#ReserveDto ties the reservation type to the offer type; custom_amount maps to customAmount.
   */
  def apply[O <: Offer](offerId: String, regDto: RegistrationDto, resDto: O#ReserveDto): PreRegistrationRecord = {
    new PreRegistrationRecord(
      offerId = offerId,
      firstName = regDto.firstName,
      lastName = regDto.lastName,
      emailAddress = regDto.emailAddress,
      amount = resDto.amount,
      onetime = resDto.onetime,
      customAmount = resDto.custom_amount,
      dayOfMonth = resDto.dayOfMonth
    )
  }
}
