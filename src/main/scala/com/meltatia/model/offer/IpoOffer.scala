/*
 * IPO allocated offer entity, stored under discriminator IpoOffer. It forbids unfunded invoices
 * and requires suitability, the reverse of FollowOnOffer.
 */
package com.meltatia.model.offer

import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model._
import enums.OfferType
import offer.AllocatedOffer

@Entity
@DiscriminatorValue("IpoOffer")
class IpoOffer extends AllocatedOffer {
  override def allowUnfundedInvoices = false

  override def suitabilityRequired = true

  def offerType = OfferType.IPO
}

object IpoOffer extends Crud[IpoOffer]
