/*
 * Runtime-retained marker annotation with no elements and no @Target restriction.
 */
package com.meltatia.action;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RubySimulation {
}
