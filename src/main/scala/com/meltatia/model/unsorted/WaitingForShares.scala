/*
 * Records an email address waiting on a particular offer, stored in waiting_for_shares with a
 * lazily loaded link to that offer.
 */
package com.meltatia.model.unsorted

import beans.BeanProperty
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.offer.Offer
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "waiting_for_shares")
class WaitingForShares extends LObjectExtended {

  @BeanProperty
  @Column(name = "email_address")
  var emailAddress: String = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  var offer: Offer = _
}

/**
 * The companion object gives the entity its Crud operations.
 */
object WaitingForShares extends Crud[WaitingForShares]
