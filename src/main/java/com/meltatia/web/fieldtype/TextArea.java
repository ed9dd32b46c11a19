/*
 * Runtime annotation for fields and parameters with an optional string value, defaulting to empty,
 * and no masking options.
 */
package com.meltatia.web.fieldtype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER })
public @interface TextArea {
	public String value() default "";
}
