/*
 * Runtime annotation for fields and method parameters, with an optional string value plus masking
 * options that are off by default.
 */
package com.meltatia.web.fieldtype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER })
public @interface Password {
	public String value() default "";

	boolean masked() default false;

	int unmaskedChars() default 4;
}
