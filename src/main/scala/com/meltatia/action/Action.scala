/*
 * Runs an action exactly once: it binds any given parameters first, then calls onExecute through a
 * proxy so that interceptors wrap it.
 */
package com.meltatia.action

import com.meltatia.util.logging._
import com.meltatia.web.DataBinder

trait Action[A] extends Logging with ActionProxyFactory {
  def execute(params:Map[String,String]=Map())(implicit mf:Manifest[Action[A]]):A = {
    if (executed)
      throw new RuntimeException("actions may only be executed once!")

    if (params.isEmpty == false) {
      debug("bind parameters provided via argument!")
      dataBinder.bindParams(params)
    }

    // The flag is set before the proxied call, so a run that throws still uses up the single
    // execution.
    executed = true
    // TODO: don't like this, what if the action implementation returns null?
    val action = proxy(this)
    action.onExecute
  }

  protected def onExecute:A
  private var executed = false
  def dataBinder:DataBinder
}
