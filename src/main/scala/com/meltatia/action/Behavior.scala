/*
 * Declares the object that a behavior acts on.
 */
package com.meltatia.action

import com.meltatia.model._

trait Behavior {
  def behaviorTarget:LObject
}
