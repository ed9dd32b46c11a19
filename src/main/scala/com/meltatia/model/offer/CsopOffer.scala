/*
 * Defines the CSOP offer family: a JPA mapped superclass sets the offer type and reservation DTO,
 * and three entities extend it. Each entity has a Crud companion typed to it.
 */
package com.meltatia.model.offer

import com.meltatia.model.user.action.CsopReserveDto
import com.meltatia.model.hibernate.Crud
import javax.persistence.{MappedSuperclass, DiscriminatorValue, Entity}
import com.meltatia.model._
import enums.OfferType
import offer.Offer

// //
//// CSOP offer hierchy
// //

@MappedSuperclass
class CsopOffer extends Offer {

  /**
   * Every CSOP subclass makes its reservations through CsopReserveDto.
   */
  type ReserveDto = CsopReserveDto

  def offerType = OfferType.CSOP
}

/**
 * The discriminator string is stored in each row, so renaming it stops existing rows from loading
 * as this class.
 */
@Entity
@DiscriminatorValue("DirectOffer") class DirectOffer extends CsopOffer

object DirectOffer extends Crud[DirectOffer]

@Entity
@DiscriminatorValue("GiftOffer") class GiftOffer extends CsopOffer

object GiftOffer extends Crud[GiftOffer]

@Entity
@DiscriminatorValue("RewardOffer") class RewardOffer extends CsopOffer

object RewardOffer extends Crud[RewardOffer]
