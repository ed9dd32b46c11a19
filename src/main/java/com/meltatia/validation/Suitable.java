/*
 * Class-level Bean Validation constraint whose checking is done by SuitabilityValidator; users can
 * override three minimum percentages and the failure message.
 */
package com.meltatia.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy=SuitabilityValidator.class)
@Documented
public @interface Suitable {
	String message() default "We're sorry, you did not pass suitability";
	// groups and payload are the members every Bean Validation constraint annotation must declare.
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

	double minCashBalancePct() default 0.20;
	double minNetWorthPct() default 0.04;
	double minAnnualIncomePct() default 0.01;
}
