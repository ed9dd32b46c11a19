/*
 * Exercises Validations.validate on two DTOs, gathering violations through the violations helper,
 * which runs the validation inside Validations.validateBlock with a collecting callback. The
 * helper returns the block's Boolean result together with the violations in the order they were
 * reported. The tests cover class-level field-match and pattern messages on a whole
 * RegistrationDto, validation limited to named properties, and an anti-pattern on address fields.
 * The last test shows that violations from one block do not carry over into the next.
 */
package com.meltatia.validation

import org.junit.Test
import org.junit.Assert._
import javax.validation.ConstraintViolation
import com.meltatia.model.user.action.{RegistrationDto, ExperianUpdateDto}

class ValidationsTest {

  /**
   * f is by-name, so it is evaluated inside validateBlock; ::= prepends, so reversing restores
   * report order.
   */
  private def violations(f: => Boolean): (Boolean, List[ConstraintViolation[_]]) = {
    var seen = List[ConstraintViolation[_]]()
    val ok = Validations.validateBlock(v => seen ::= v)(f)
    (ok, seen.reverse)
  }

  @Test def registrationWithMismatchedRepeatsGivesBothFieldMatchMessages() {
    val dto = new RegistrationDto
    dto.password = "secret-pass-1"
    dto.passwordRepeat = "secret-pass-2"
    dto.emailAddress = "a@example.com"
    dto.emailAddressRepeat = "b@example.com"
    dto.termsAndConditions = "no"
    // The whole DTO is validated with other fields left unset, so further messages may appear; the
    // test checks set membership, not equality.
    val (ok, found) = violations(Validations.validate(dto))
    assertFalse(ok)
    val messages = found.map(_.getMessage).toSet
    // class-level FieldMatch messages interpolated from i18n/validation
    assertTrue(messages.toString, messages("The passwords do not match."))
    assertTrue(messages.toString, messages("The email addresses do not match."))
    // the checkbox's @Pattern(regexp="yes")
    assertTrue(messages.toString, messages("Please accept the terms and conditions."))

    // matching repeats and an accepted checkbox clear those three
    dto.passwordRepeat = dto.password
    dto.emailAddressRepeat = dto.emailAddress
    dto.termsAndConditions = "yes"
    // Only the absence of the three messages is checked, since unset fields may still fail.
    val (_, after) = violations(Validations.validate(dto))
    val left = after.map(_.getMessage).toSet
    assertFalse(left.toString, left("The passwords do not match."))
    assertFalse(left.toString, left("The email addresses do not match."))
    assertFalse(left.toString, left("Please accept the terms and conditions."))
  }

  @Test def shortPasswordIsReportedOnItsPropertyWhenOnlyThatFieldIsValidated() {
    val dto = new RegistrationDto
    dto.password = "short"
    // Naming only password limits validation to that property, so exactly one violation, with
    // property path password, is expected.
    val (ok, found) = violations(Validations.validate(dto, List("password")))
    assertFalse(ok)
    assertEquals(List(("password", "Your password must be at least 8 characters long.")),
      found.map(v => (v.getPropertyPath.toString, v.getMessage)))
  }

  @Test def poBoxAddressIsRejectedByAntiPatternAndAStreetAddressPasses() {
    val dto = new ExperianUpdateDto
    dto.address1 = "P.O. Box 12"
    dto.address2 = "po box 7"
    val (ok, found) = violations(Validations.validate(dto, List("address1", "address2")))
    // Both spellings fail, so the anti-pattern ignores case and the dots.
    assertFalse(ok)
    assertEquals(List(("address1", "Please enter a street address, not a P.O. box."),
      ("address2", "Please enter a street address, not a P.O. box.")),
      found.map(v => (v.getPropertyPath.toString, v.getMessage)))

    dto.address1 = "12 Boxwood Road"
    // An empty address2 passes, as does a street name merely containing Box.
    dto.address2 = ""
    val (ok2, found2) = violations(Validations.validate(dto, List("address1", "address2")))
    assertTrue(found2.map(_.getMessage).toString, ok2)
  }

  @Test def violationsOfAnEarlierBlockAreNotHandedToTheNextBlock() {
    val dto = new ExperianUpdateDto
    dto.address1 = "POBox 1"
    // The result is ignored; this block reports a violation that must not reach the next block's
    // list.
    violations(Validations.validate(dto, List("address1")))
    dto.address1 = "1 Main St"
    val (ok, found) = violations(Validations.validate(dto, List("address1")))
    assertTrue(ok)
    assertEquals(Nil, found)
  }
}
