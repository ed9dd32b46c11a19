/*
 * Turns an object into its JSON text, encrypts it and Base64-encodes it. The companion reverses
 * this and extracts a T from the decrypted JSON.
 */
package com.meltatia.security

import com.meltatia.util.Jsonable
import net.liftweb.json._

trait Encryptable extends Jsonable with SHA with DefaultAES {

  def toCipherText: String = encryptBase64(toJson)
}

object Encryptable extends Encryptable {

  def fromCipherText[T](cipherText: String)(implicit mf: Manifest[T]): T = {
    val plainText = decryptBase64(cipherText)
    val json = parse(plainText)
    json.extract(formats, mf)
  }
}
