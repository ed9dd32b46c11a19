/*
 * Bundles cookie, parameter, response and session helpers into one mixin.
 */
package com.meltatia.web

import scala.collection.JavaConverters._

trait WebAware extends CookieAware with ParamAware with ResponseAware with SessionAware {
}
