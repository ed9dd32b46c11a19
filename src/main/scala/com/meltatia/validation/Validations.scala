package com.meltatia.validation

import com.meltatia.i18n.Bundle
import javax.validation.{ConstraintViolation, Validation, ValidatorFactory}
import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator
import org.hibernate.validator.resourceloading.AggregateResourceBundleLocator
import scala.collection.JavaConversions._

object Validations {
  val factory:ValidatorFactory = buildFactory

  /**
   * Per-thread list; validate appends to it and only validateBlock resets it.
   */
  val errors:ThreadLocal[List[ConstraintViolation[_]]] = new ThreadLocal[List[ConstraintViolation[_]]]

  /**
   * Validate an instance with respect to provided annotations.
   *
   * @param fields if present run validation only on the given fileds, otherwise perform full validation of the bean
   * @return true if there is not validation errors, false otherwise. All thw errors are available by executing Validations.errors.get
   * @see validateBlock
   */
  def validate[T](instance: T, fields:List[String] = List()):Boolean = {
    val validator = factory.getValidator
    val err = fields match {
      case Nil =>
        validator.validate(instance).toList
      case _   =>
        // Violations are concatenated in the order of the field names.
        fields.flatMap(sf=>validator.validateProperty(instance,sf).toList)
    }
    // errors.get() is null unless validateBlock set it on this thread, so validate must run inside
    // a block.
    errors.set(errors.get() ++ err)
    err.isEmpty
  }

  /**
   * Execute f under validation block. Errors encountered while validating instances in f might be processed by handleErr closure.
   *
   * @param handleErr closure for handling validation errors. Defults to NOP.
   * @param f execute f within validation block
   */
  def validateBlock[T](handleErr:(ConstraintViolation[_]=>Unit) = (_)=>{})(f: =>T):T = {
    // Reset so violations from an earlier block on this thread are not handled again.
    errors.set(List())
    val res = f
    // Handlers run only after f returns; if f throws, none run.
    errors.get.foreach(handleErr(_))
    res
  }

  protected[validation] def buildFactory = {
    val config = Validation.byDefaultProvider().configure()
    val bundleLocator = new AggregateResourceBundleLocator(List(Bundle.validationPath))

    config.messageInterpolator(new ResourceBundleMessageInterpolator(bundleLocator));

      config.buildValidatorFactory()
  }


}
