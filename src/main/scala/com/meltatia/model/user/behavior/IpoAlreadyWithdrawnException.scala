/*
 * Signals that the user's IPO opt-in record is already a withdrawal.
 */
package com.meltatia.model.user.behavior

case class IpoAlreadyWithdrawnException(ipoOptInId: String) extends RuntimeException
