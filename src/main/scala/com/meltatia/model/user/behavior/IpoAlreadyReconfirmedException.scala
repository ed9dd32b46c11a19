/*
 * Signals that the user's IPO opt-in record is already a reconfirmation.
 */
package com.meltatia.model.user.behavior

case class IpoAlreadyReconfirmedException(ipoOptInId: String) extends RuntimeException
