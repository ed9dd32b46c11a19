package com.meltatia.security

import javax.crypto.Cipher
import javax.crypto.spec.{ IvParameterSpec, SecretKeySpec }

/**
 * AES in CBC mode with PKCS5 padding over the key (and initialization vector) that the
 * implementation supplies.
 */
trait AES {
  val AES_KEY_SIZE = 256
  val ALGORITHM_KEY_TYPE = "AES"
  val CIPHER = "AES/CBC/PKCS5Padding"

  def getKey: Array[Byte]
  def keyFile: String
  /** Key files written without an initialization vector use a zero one. */
  def getIV: Array[Byte] = new Array[Byte](16)

  def encrypt(bytes: Array[Byte]): Array[Byte] = cipher(Cipher.ENCRYPT_MODE).doFinal(bytes)
  def decrypt(bytes: Array[Byte]): Array[Byte] = cipher(Cipher.DECRYPT_MODE).doFinal(bytes)

  private def cipher(mode: Int) = {
    val c = Cipher.getInstance(CIPHER)
    c.init(mode, new SecretKeySpec(getKey, ALGORITHM_KEY_TYPE), new IvParameterSpec(getIV))
    c
  }
}

/** The application's cypher, over the configured key file. */
object AES extends DefaultAES
