package com.meltatia.security

import org.apache.commons.codec.binary.Base64
import java.io._
import scala.io.Source
import java.security.MessageDigest
import com.meltatia.util.IdFactory
import com.meltatia.util.logging.Logging

/**
 * Updates the aes key file. The keyfile is formatted as follows
 * Line 1 : Encoded Encrypted key
 * Line 2 : Encoded Encrypted Initialization Vector (optional for downward compatibility)
 */
object AesKeyFileReader extends AES with Logging with IdFactory {

    val KEY_FILE_ENCRYPTION_SECRET = "KEY_FILE_ENCRYPTION_SECRET_PLACEHOLDER"
    val KEY_FILE_ENCRYPTION_IV = "/bIT9eJgJFabmuo9AB5MOA=="

    def keyFile = null

    /**
     * Load the encoded key and initialization vector from file.
     * <p>
     * We assume that the key and initialization vector are both encrypted. Decrypt and decode each.
     */
    def loadKey (inputStream: InputStream): (Array[Byte], Option[Array[Byte]]) = {
        val fileContents = new scala.collection.mutable.ArrayBuffer[String]()
        Source.fromInputStream(inputStream).getLines.foreach { s =>
            fileContents += s
        }
        // getLines drops line terminators, so joining with "\n" lets the String overload split the
        // lines the same way.
        loadKey (fileContents.mkString("\n"))
    }

    /**
     * Load the encoded key and initialization vector from file.
     * <p>
     * We assume that the key and initialization vector are both encrypted. Decrypt and decode each.
     */
    def loadKey (keyFile: String): (Array[Byte], Option[Array[Byte]]) = {
        // A file with only the key line has no IV, so loadKey returns None for it.
        def hasIv (i: Int) = i > 1

        // split the lines
        val keyFileArr = keyFile.split("\n")

        // the first line contains the key
        val encodedEncryptedKey = keyFileArr(0)
        val encryptedKey = Base64Helper.decode(encodedEncryptedKey)
        val decryptedKey = decrypt(encryptedKey)

        // A decrypted key of 32 bytes is taken as raw. 44 bytes is the Base64 text of a 32-byte
        // key (ceil(32/3) * 4 = 44). Any other length fails the load.
        val key = decryptedKey.length match {
            case 32 =>
                // The key was stored in raw format
                decryptedKey
            case 44 =>
                // The key was base64 encoded before encrypting. So we can unencrypt and decode to get the raw key
                Base64Helper.decode(new String(decryptedKey))
            case _ =>
                error("Cannot retrieve the key from key file. Incorrect key in key file!")
                throw new RuntimeException("Incorrect key in key file!")
        }

        // the second line contains the initialization vector
        val iv = if (hasIv(keyFileArr.length)) {

            val encryptedIv = Base64Helper.decode(keyFileArr(1))
            val decryptedIv = decrypt(encryptedIv)

            // Same rule as the key: 16 raw bytes, or 24 characters of Base64 for 16 bytes
            // (ceil(16/3) * 4 = 24).
            val outputIv = decryptedIv.length match {
                case 16 =>
                    // The iv was stored in raw format
                    decryptedIv
                case 24 =>
                    // The iv was base64 encoded before encrypting. So we can unencrypt and decode to get the raw ivs
                    Base64Helper.decode(new String(decryptedIv))
                case _ =>
                    error("Incorrect initialization vector in key file!")
                    throw new RuntimeException("Incorrect initialization vector in key file!")
            }
            Some(outputIv)
        } else {
            None
        }

        (key, iv)
    }

    /**
     * Save the key and iv to file (base64 encoded and AES encrypted).
     */
    def saveKeyToFile(file: File, key: javax.crypto.SecretKey, initializationVector: Option[Array[Byte]]) {

        // encode and encrypt the key
        val encodedKey = key.getEncoded
        // The raw encoded key is written, so loadKey reloads it only if that key is 32 bytes long.
        val encryptedKey = encrypt(encodedKey)
        val b64EncryptedKey = new String(Base64.encodeBase64(encryptedKey))

        // write the key to file
        val writer = new BufferedWriter(new FileWriter(file))
        writer.write(b64EncryptedKey)

        // write the encrypted iv to file
        initializationVector match {
            case Some(iv) =>
                // The raw IV is written, so it must be 16 bytes to be read back.
                val encryptedIv = encrypt(iv)
                val b64EncryptedIv = new String(Base64.encodeBase64(encryptedIv))
                writer.newLine
                writer.write(b64EncryptedIv)
            case None =>
        }
        writer.close
    }

    /**
     * A SHA-256 digest is always 32 bytes, whatever the length of the secret.
     */
    def getKey: Array[Byte] = {
      //Hardcoding an encryption key that will be used to encrypt the aes key and iv
      MessageDigest.getInstance("SHA-256").digest(KEY_FILE_ENCRYPTION_SECRET.getBytes("UTF-8"))
    }

    override def getIV: Array[Byte] = {
      Base64Helper.decode(KEY_FILE_ENCRYPTION_IV)
    }
}
