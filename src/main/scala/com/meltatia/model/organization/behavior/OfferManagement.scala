package com.meltatia.model.organization.behavior

import com.meltatia.model.organization.Organization
import com.meltatia.model.offer.Offer

/**
 * Manage offers for the specified organization
 */
trait OfferManagement {

  def organization: Organization

  /**
   * Create an offer with the template data
   */
  def createOffer[A <: Offer](template: A)(implicit mf: Manifest[A]): A = {
    // Only the safeCopy result is assigned this organization and saved; the template is left
    // untouched.
    val offer = template.safeCopy[A]
    offer.organization = organization
    offer.save()
    offer
  }

}
