/*
 * Carries notices to a later read by storing them as JSON in a "notice" cookie; reading clears
 * that cookie, so each batch is returned only once.
 */
package com.meltatia.web.notice

import com.meltatia.util.Jsonable
import com.meltatia.web.CookieAware
import com.meltatia.util.logging.Logging

class Notices extends CookieAware with Logging {

  val notice = "notice"
  def setNotices(notices: Notice*) {
    // An empty call writes nothing and leaves any existing cookie untouched.
    if (!notices.isEmpty) {
      val json = Jsonable.marshall(notices toList)
      addCookie(notice, json)
    }
  }

  def getNotices: List[Notice] = {
    val json = cookieValue(notice)
    if (json.isDefined) {
      try {
        // The cookie is cleared before parsing, so an unparseable value is dropped too.
        clearCookie(notice)
        Jsonable.unmarshall[List[Notice]](json.get).getOrElse(Nil)
      } catch {
        case t: Throwable => {
          warn("error while attempting to parse flash notice: %s".format(json.get), t); List()
        }
      }
    }
    else {
      List()
    }
  }
}

object Notices extends Notices
