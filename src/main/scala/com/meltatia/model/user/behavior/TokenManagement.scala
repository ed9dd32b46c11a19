/*
 * Builds a token of the requested subtype for tokenable, marks it unused, gives it a generated
 * guid and an expiry one day from now, then saves it.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.LObject
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.util.{TimeSource, IdFactory}
import com.meltatia.model.user.Token

trait TokenManagement extends IdFactory {
  def tokenable: LObject

  def createToken[A <: Token]()(implicit mf: Manifest[A]): A = {
    val token = mf.erasure.newInstance.asInstanceOf[A]
    token.tokenable = tokenable
    token.used = false
    token.guid = generateId
    token.expiresAt = TimeSource.newDateTime.plusDays(1)
    token.save
    token
  }
}
