/*
 * Supplies key material read from a key file, plus Base64 string wrappers around the inherited
 * encrypt and decrypt. The key and optional IV are loaded once, on first use.
 */
package com.meltatia.security

import javax.crypto.{SecretKey, KeyGenerator}
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig

trait DefaultAES extends AES with Logging {

  def getKey:Array[Byte] = keyAndIv._1

  override def getIV:Array[Byte] = keyAndIv._2 getOrElse super.getIV

  def keyFile: String = CoreConfig.keyFile

  /**
   * Loaded on first access. A failed load is logged and rethrown, which leaves the lazy value
   * unset, so the next access tries again.
   */
  lazy val keyAndIv:(Array[Byte], Option[Array[Byte]]) = try {
    AesKeyFileReader.loadKey(keyFile)
  } catch {
    case e:Exception => {
      error("Unable to load the encryption key!!!!")
      throw e
    }
  }

  @throws(classOf[Exception])
  def generateKey(size: Int = AES_KEY_SIZE): SecretKey = {
    val keyGenerator = KeyGenerator.getInstance(ALGORITHM_KEY_TYPE)
    keyGenerator.init(size)
    keyGenerator.generateKey()
  }

  def encryptBase64(text: String): String = {
    // The String overload uses getBytes and decryptBase64 uses new String, so both rely on the
    // platform default charset.
    encryptBase64(text.getBytes)
  }

  def encryptBase64(bytes: Array[Byte]): String = {
    Base64Helper.encode(encrypt(bytes))
  }

  def decryptBase64(b64Encrypted: String): String = {
    new String(decrypt(Base64Helper.decode(b64Encrypted)))
  }
}
