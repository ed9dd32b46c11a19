/*
 * Checks NormalUser's password changes and a change of email address on a csopUser, reading the
 * stored hash and email_addresses rows back after each step. The address change runs under
 * captured so the verification mail can be found among the held messages.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.behavior.InvalidPasswordException
import com.meltatia.queue.message.SendMail
import com.meltatia.security.RubyPasswordHelper
import com.meltatia.validation.Validations

/** Password changes and a change of email address with its verification. */
class ProfileTest {
  def passwordIs(userId: String, password: String) =
    // Re-hashes the candidate with the user's stored salt and compares it to the stored hash, so
    // it is true only for the current password.
    tx { val u = NormalUser.find(userId).get; RubyPasswordHelper.encodePassword(password, u.salt) == u.encryptedPassword }

  @Test def changeAndSetPasswordAndAShortOneIsRefused() {
    val (user, _, _) = csopUser()
    // changePassword takes the new password first and the old one second; a wrong old password
    // throws.
    try { tx { NormalUser.find(user.id).get.changePassword("N3w-Passw0rd!", "not-the-old-one") }; fail() }
    catch { case e: InvalidPasswordException => }
    // A fresh registration() carries the same fixed password the user signed up with.
    tx { NormalUser.find(user.id).get.changePassword("N3w-Passw0rd!", registration().password) }
    assertTrue(passwordIs(user.id, "N3w-Passw0rd!"))
    tx { NormalUser.find(user.id).get.setNewPassword("Reset-Passw0rd") }
    assertTrue(passwordIs(user.id, "Reset-Passw0rd"))
    // Two rows: one from changePassword and one from setNewPassword.
    assertEquals(2, count("select count(*) from sensitive_activities where owner_id = ? and action = 'Password Changed'", user.id))
    // the password policy the registration form checks
    val weak = registration(); weak.password = "short"
    assertFalse(Validations.validateBlock()(Validations.validate(weak, List("password"))))
    assertTrue(Validations.validateBlock()(Validations.validate(registration(), List("password"))))
  }

  @Test def updateEmailAddressSendsAVerificationThatMakesItPrimary() {
    val (user, _, _) = csopUser()
    val email = "new" + uid + "@example.com"
    val (results, q) = captured { tx { NormalUser.find(user.id).get.updateEmailAddress(email) } }
    val token = results.get.verificationToken.get.guid
    assertTrue(q.findAllMessagesOfType[SendMail].exists(_.email == email))
    // The new address starts pending and not primary until its token is verified.
    assertEquals(1, count("select count(*) from email_addresses where user_id = ? and address = ? and pending_verification = 1 and primary_email = 0", user.id, email))
    assertTrue(tx { NormalUser.find(user.id).get.verifyEmailAddress(token) })
    assertEquals(1, count("select count(*) from email_addresses where user_id = ? and address = ? and verified = 1 and primary_email = 1", user.id, email))
    assertEquals(email, tx { NormalUser.find(user.id).get.fetchPrimaryEmailAddress })
    // A token works once; reusing it or passing an unknown token both give false.
    assertFalse(tx { NormalUser.find(user.id).get.verifyEmailAddress(token) })
    assertFalse(tx { NormalUser.find(user.id).get.verifyEmailAddress("no-such-token") })
  }
}
