/*
 * Marks the wrapped address as the user's primary or pending address by clearing that flag on
 * every address of the same user and then setting it on this one. verify saves this address, but
 * setAsPrimary and setAsPendingVerification save only the other addresses.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.user.EmailAddress

/**
 * The behavior for a user with regards to managing their email address.
 */
trait EmailAddressManagement {
  def emailAddress: EmailAddress

  def verify(): Unit = {
    setAsPrimary()
    emailAddress.setVerified(true)
    emailAddress.setPendingVerification(false)
    emailAddress.save()
  }

  def setAsPrimary(): Unit = {
    EmailAddress.findAllByProperty("user.id" -> emailAddress.user.id).foreach { e =>
      e.setPrimaryEmail(false)
      e.save()
    }
    // Not saved here; verify saves it, and other callers must save it themselves.
    emailAddress.setPrimaryEmail(true)
  }

  def setAsPendingVerification(pendingVerification: Boolean): Unit = {
    EmailAddress.findAllByProperty("user.id" -> emailAddress.user.id).foreach { e =>
      e.setPendingVerification(false)
      e.save()
    }
    // All of the user's addresses were cleared first, so at most this one stays pending.
    emailAddress.setPendingVerification(pendingVerification)
  }
}
