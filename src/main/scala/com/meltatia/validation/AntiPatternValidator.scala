/*
 * Rejects a value whose string form contains any match of the AntiPattern annotation's regular
 * expression, compiled once in initialize; null passes.
 */
package com.meltatia.validation

import javax.validation.{ConstraintValidatorContext, ConstraintValidator}

class AntiPatternValidator extends ConstraintValidator[AntiPattern,Object] {
  var regexp:scala.util.matching.Regex = _
  def initialize(antiPattern: AntiPattern) {
    regexp = antiPattern.regexp().r
  }

  def isValid(value: AnyRef, context: ConstraintValidatorContext) = {
    value match {
      case null => true
      case _ =>
        val inputText = value.toString
        // Valid only when no substring matches, so the pattern need not cover the whole text.
        !(regexp findFirstIn inputText).isDefined
    }
  }
}
