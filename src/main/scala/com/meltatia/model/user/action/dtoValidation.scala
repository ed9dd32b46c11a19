/*
 * Runs bean-validation constraints on this DTO, either all fields or only the named ones, and
 * turns each violation into a Lift error under the optional namespace.
 */
package com.meltatia.model.user.action

import javax.validation.ConstraintViolation

import com.meltatia.validation.Validations

import com.meltatia.web.Validation

trait dtoValidation {
    def validate(fields: List[String] = Nil, namespace: Option[String]): Unit = {
      Validations.validateBlock {
        (violation:ConstraintViolation[_]) =>
           Validation.jsrToLift(namespace,violation)
      }{
      //No fields specified then validate all of them.
        if (fields.isEmpty) Validations.validate(this)
        else Validations.validate(this,fields)
      }
    }
}
