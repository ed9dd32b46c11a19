/*
 * Replaces both redirects with a thrown ResponseShortcutException carrying the target, and fixes
 * the remote address to loopback for tests.
 */
package com.meltatia.web

import net.liftweb._
import http.{ResponseShortcutException}
import common.Full

trait TestableWebAware extends WebAware {
  override def redirectTo(where: String): Nothing = throw new ResponseShortcutException(null, Full(where), false)
  override def redirectTo(where: String, func: () => Unit): Nothing = throw new ResponseShortcutException(null, Full(where), false)

  override def remoteAddress = "127.0.0.1"
}
