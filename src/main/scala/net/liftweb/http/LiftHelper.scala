/*
 * Runs a request through the current session's processRequest, passing Empty as its second
 * argument.
 */
package net.liftweb.http

import net.liftweb.common._

object LiftHelper {

  def processRequest(request: Req): Box[LiftResponse] = {
    S.session.get.processRequest(request, Empty)
  }
}
