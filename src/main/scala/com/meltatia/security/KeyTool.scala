package com.meltatia.security

import java.io._
import java.security._
import java.security.spec.{EncodedKeySpec, PKCS8EncodedKeySpec, X509EncodedKeySpec}
import org.bouncycastle.util.encoders._

trait KeyTool {

    /**
     * Utility method used to serialize a public/private key to a file.
     */
    def saveKey(key: Key, file: File) {
      val spec: EncodedKeySpec =
        key match {
          case _: PrivateKey => new PKCS8EncodedKeySpec(key.getEncoded)
          case _: PublicKey => new X509EncodedKeySpec(key.getEncoded)
          case _ => throw new UnsupportedOperationException("save key only handles instances of PublicKey and PrivateKey")
        }

      val outputStream = new FileOutputStream(file)
      val obfuscated = encrypt(spec.getEncoded)
      val base64 = Base64.encode(obfuscated)
      outputStream.write(base64)
      outputStream.close()
    }

    /**
     * Utility method used to restore a key from a buffer (from a file or constant) into a public/private key.
     */
    def readKey[A <: Key](buffer: String, algorithm: String = "DSA")(implicit mf: Manifest[A]): A = {

      val decoded = Base64.decode(buffer)
      val key = decrypt(decoded)

      val keyFactory = KeyFactory.getInstance(algorithm)

      val k = {
        if (mf.erasure.isAssignableFrom(classOf[PublicKey])) {
          val keySpec = new X509EncodedKeySpec(key)
          keyFactory.generatePublic(keySpec)
        } else if (mf.erasure.isAssignableFrom(classOf[PrivateKey])) {
          val keySpec = new PKCS8EncodedKeySpec(key)
          keyFactory.generatePrivate(keySpec)
        } else
          throw new UnsupportedOperationException("save key only handles instances of PublicKey and PrivateKey")
      }

      k.asInstanceOf[A]
    }

    /**
     * hook to allow for encryption before persisting key; override as necessary
     */
    protected def encrypt(buffer: Array[Byte]): Array[Byte] = buffer

    /**
     * hook to allow for decryption before restoring key; override as necessary
     */
    protected def decrypt(buffer: Array[Byte]): Array[Byte] = buffer
}

object KeyTool extends KeyTool
