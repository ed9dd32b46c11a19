/*
 * Container annotation holding an array of FieldMatch annotations, so one class or annotation type
 * can carry several; kept at runtime.
 */
package com.meltatia.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FieldMatchList {
    FieldMatch[] value();
}
