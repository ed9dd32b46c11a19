/*
 * Field annotation readable at runtime; masking stays off unless masked is set, and unmaskedChars
 * defaults to 4.
 */
package com.meltatia.web.fieldtype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Checkbox {
	boolean masked() default false;
	int unmaskedChars() default 4;
}
