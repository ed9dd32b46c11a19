/*
 * Runtime-retained marker annotation for methods; it has no elements, so only its presence can be
 * checked reflectively.
 */
package com.meltatia.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Ignore {
}
