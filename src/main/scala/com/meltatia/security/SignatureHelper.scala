/*
 * Signs byte buffers with DSA over SHA-1 and checks Base64 signatures against public keys chosen
 * by name. The companion object loads its keys lazily from configuration on first use.
 */
package com.meltatia.security

import java.security._

import com.meltatia.util.IdFactory
import com.meltatia.util.logging.Logging
import com.meltatia.config._

trait SignatureHelper extends IdFactory with KeyTool with Logging {

  val algorithm = "SHA1WithDSA"

  /**
    private_key has to be set correctly based the enviornment, it may need to be explicitly set for your environment before running
    */
  def privateKey:PrivateKey
  def publicKeys:Map[String, PublicKey]

  def sign(buffer: Array[Byte]):String = {
    val signer = Signature.getInstance(algorithm)
    // Passes random to initSign because each DSA signature needs fresh randomness.
    signer.initSign(privateKey, random)
    signer.update(buffer)
    Base64Helper.encode(signer.sign())
  }

  def verify(buffer: Array[Byte], signature: String, key: String):Boolean = {
    // An unknown key name gives false with a warning instead of an exception.
    publicKeys.get(key) match {
      case Some(k) => {
        val verifier = Signature.getInstance(algorithm)
        verifier.initVerify(k)
        verifier.update(buffer, 0, buffer.length)
        verifier.verify(Base64Helper.decode(signature))
      }
      case None => {
        warn("unable to verify signature, no public key associated with %s".format(key))
        false
      }
    }
  }

}

object SignatureHelper extends SignatureHelper {

  lazy val privateKey:PrivateKey = 
    CoreConfig.signatureKey match {
      case "baldur" => readKey[PrivateKey](CoreConfig.baldurPrivateKey)
      case "ipo" => readKey[PrivateKey](CoreConfig.ipoPrivateKey)
      // Any other value fails on first access to privateKey, so the error shows at the first sign
      // call, not at startup.
      case _ => throw new RuntimeException("Unable to load SignatureHelper => private_key property not set.  set this to either baldur or ipo")
    }

  /**
   * Both public keys load together whatever signatureKey is set to.
   */
  lazy val publicKeys:Map[String, PublicKey] = Map(
    "baldur" -> readKey[PublicKey](CoreConfig.baldurPublicKey),
    "ipo" -> readKey[PublicKey](CoreConfig.ipoPublicKey))

}
