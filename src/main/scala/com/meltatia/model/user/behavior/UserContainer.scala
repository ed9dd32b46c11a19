/*
 * Lets mixing traits rely on a NormalUser supplied as user.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.user.NormalUser

trait UserContainer {

  def user: NormalUser

}
