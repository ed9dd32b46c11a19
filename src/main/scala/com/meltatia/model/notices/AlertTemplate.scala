/*
 * Can only be mixed into an Alert; supplies its icon class, "default" unless overridden.
 */
package com.meltatia.model.notices

trait AlertTemplate {
  self: Alert =>

  def iconClass = "default"
}
