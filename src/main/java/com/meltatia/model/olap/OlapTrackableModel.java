/*
 * Marker annotation with no members, kept at runtime so reflection can find it on classes and
 * interfaces.
 */
package com.meltatia.model.olap;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface OlapTrackableModel {
}
