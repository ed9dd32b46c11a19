/*
 * Builds an AccountSource directly from an id and type pair, with the owner held as a Polymorph of
 * those two values.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Polymorph

// ------------------------------------------------------------------------------

case class DefaultAccountSource(objectId: String, objectType: String) extends AccountSource
{
  // Any type name other than these two fails construction with IllegalArgumentException.
  require(objectType == "Account" || objectType == "TransPodAccount")

  private val polymorph = new Polymorph(objectId, objectType)
  def owner = polymorph
}
