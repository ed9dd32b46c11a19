package com.meltatia.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint checked by FieldMatchValidator: the fields named by first and second must
 * hold equal values. uiField names the form field the message is shown on, since a class-level
 * violation has no property path of its own.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy=FieldMatchValidator.class)
@Documented
public @interface FieldMatch {
	String message() default "The fields do not match";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

	String first();
	String second();
	String uiField() default "";
}
