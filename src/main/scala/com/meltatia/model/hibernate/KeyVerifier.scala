/*
 * Checks a loaded encryption key against the single key record in the database by comparing
 * SHA-256 digests, and throws if they differ. With no record yet, it stores the digest, the file
 * name and a nonce both plain and AES-encrypted. More than one record is treated as an error.
 */
package com.meltatia.model.hibernate

import com.meltatia.config.CoreConfig
import com.meltatia.security.{AES => AESImpl}
import com.meltatia.security.{SHA => SHAImpl}
import com.meltatia.model.system.EncryptionKey
import com.meltatia.util.logging.Logging

trait KeyVerifier extends Logging {
  
  def verifyEncryptionKey(key: Array[Byte], keyFileName: String): Unit = {
    // The record count picks the case: above one throws, exactly one is verified, and zero creates
    // the record.
    val keys = Hibernate.txReadOnly(EncryptionKey.findAllByProperty())
    if(keys.size > 1) {
      error("More than 1 encryption key record!  Can't validate encryption key.")
      throw new RuntimeException("There are more than 1 encryption key records in the database.  There should be only 1.")
    } else if(keys.size == 1) {
      val k = keys.head
      val digest = SHAImpl.sha256(key)
      
      // Digests are compared as strings, so any difference, including a different key file, aborts
      // with an exception.
      if(digest != k.digest) {
        error("Digest of key in DB:   %s".format(k.digest))
        error("Digest of loaded key : %s".format(digest))
        throw new RuntimeException("Encryption key failure!  Digest does not match.  Loaded key filename="+keyFileName)
      } else {
        info("Encryption key verified.  Key in %s is the key currently in use.".format(keyFileName))
      }
    } else {
      // no key recorded yet: store the digest of the loaded key along with an encrypted nonce
      val digest: String = SHAImpl.sha256(key)
      // A fixed nonce is stored next to its encrypted form.
      val nonce: String = "Example Corp"
      val encryptedNonce: String = AESImpl.encryptBase64(nonce)
      // The new record is built and saved inside one read-write transaction.
      Hibernate.txReadWrite {
        val encKey = new EncryptionKey()
        encKey.setFilename(keyFileName)
        // The encrypted-key property is set from CoreConfig.keyFile, not from the keyFileName
        // argument.
        encKey.setEncryptedKey(CoreConfig.keyFile)
        encKey.setDigest(digest)
        encKey.setNonce(nonce)
        encKey.setEncryptedNonce(encryptedNonce)
        encKey.save()
      }
    }
  }

}
