/*
 * Runtime field annotation with masking options; masked is false by default and unmaskedChars is
 * 4.
 */
package com.meltatia.web.fieldtype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Select {
	boolean masked() default false;
	int unmaskedChars() default 4;
}
