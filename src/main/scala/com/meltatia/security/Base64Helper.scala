/*
 * Converts between byte arrays and Base64 text through Apache Commons Codec.
 */
package com.meltatia.security

import org.apache.commons.codec.binary.Base64

object Base64Helper {
  def encode(bytes: Array[Byte]): String = Base64.encodeBase64String(bytes)
  def decode(text: String): Array[Byte] = Base64.decodeBase64(text)
}
