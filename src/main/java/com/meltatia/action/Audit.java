/*
 * Runtime-retained method annotation with a category, subcategory and description; none has a
 * default, so all three must be given.
 */
package com.meltatia.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Audit {

    String category();

    String subcategory();

    String description();
}
