/*
 * Follow-on allocated offer entity, stored under discriminator FollowOnOffer. Unlike IpoOffer, it
 * allows unfunded invoices and does not require suitability.
 */
package com.meltatia.model.offer

import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model._
import enums.OfferType
import offer.AllocatedOffer

@Entity
@DiscriminatorValue("FollowOnOffer")
class FollowOnOffer extends AllocatedOffer {
  override def allowUnfundedInvoices = true

  override def suitabilityRequired = false

  def offerType = OfferType.FOLLOW_ON
}

object FollowOnOffer extends Crud[FollowOnOffer]
