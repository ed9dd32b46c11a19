/*
 * Hashes text or bytes with SHA-256 through the BC provider and returns the digest as hex.
 */
package com.meltatia.security

import java.security._
import org.bouncycastle.jce.provider.BouncyCastleProvider
import com.meltatia.util.Hex._

trait SHA {

  def sha256(text:String):String = {
    sha256(text.getBytes)
  }

  def sha256(bytes:Array[Byte]):String = {
    val digester = MessageDigest.getInstance( "SHA-256", "BC" );
    val digest = digester.digest( bytes );
    encodeHex(digest);
  }

}

object SHA extends SHA {

  // Runs when this object is first touched; until then the BC lookup in sha256 fails.
  Security.addProvider(new BouncyCastleProvider())

}
