package com.meltatia.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Field constraint checked by AntiPatternValidator: the value is valid only when regexp is found
 * nowhere in its text. A null value is valid.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy=AntiPatternValidator.class)
@Documented
public @interface AntiPattern {
	String message() default "The value contains text that is not allowed";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

	String regexp();
}
