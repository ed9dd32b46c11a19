/*
 * Runtime-retained parameter annotation with one required string, which callers may write without
 * naming the value element.
 */
package com.meltatia.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface AuditField {

    String value();
}
