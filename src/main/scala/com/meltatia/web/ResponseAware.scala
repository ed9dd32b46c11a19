package com.meltatia.web

import net.liftweb.http.S

//Helper for dealing with a Lift Response
trait ResponseAware {
  /**
   * S.redirectTo throws to end the current request, so code after it never runs.
   */
  def redirectTo( where:String ) = { S.redirectTo(where) }
  def redirectTo( where:String, func:()=>Unit ) = { S.redirectTo(where, func) }
}
