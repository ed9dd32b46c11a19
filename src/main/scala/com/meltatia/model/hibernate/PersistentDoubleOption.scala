/*
 * Maps a nullable double column to Option[Double]; database null becomes None.
 */
package com.meltatia.model.hibernate

class PersistentDoubleOption
  extends Persistent[java.lang.Double, Option[Double]]
    with PersistentDoubleTrait
    with PersistentOptionImpl[java.lang.Double, Double]
