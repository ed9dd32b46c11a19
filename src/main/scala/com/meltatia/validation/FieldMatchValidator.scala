/*
 * Class-level check that two fields named by the FieldMatch annotation hold equal values, read
 * reflectively from the validated object after initialize stores both names.
 */
package com.meltatia.validation

import javax.validation.{ConstraintValidatorContext, ConstraintValidator}

class FieldMatchValidator extends ConstraintValidator[FieldMatch,Object]{
  private var firstFieldName: String = ""
  private var secondFieldName: String = ""

  def initialize(constraintAnnotation: FieldMatch) {
    firstFieldName = constraintAnnotation.first
    secondFieldName = constraintAnnotation.second
  }

  def isValid(value: AnyRef , context: ConstraintValidatorContext): Boolean = {
    val clazz = value.getClass
    // getDeclaredField sees only fields declared on the runtime class itself, not on superclasses.
    val firstField = clazz.getDeclaredField(firstFieldName)
    firstField.setAccessible(true)
    val secondField = clazz.getDeclaredField(secondFieldName)
    secondField.setAccessible(true)
    // Scala == calls equals on the field values and treats two nulls as a match.
    firstField.get(value) == secondField.get(value)
  }
}
