/*
 * Memberless runtime marker for fields; unlike Select or Checkbox, it carries no masking options.
 */
package com.meltatia.web.fieldtype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Radio {
}
