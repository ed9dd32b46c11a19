/*
 * Round-trips data through the security helpers with the key files shipped as resources. A case
 * class is encrypted to AES cipher text and read back. A signature made for ipo is checked against
 * a changed buffer and against other parties' keys. KeyFileTool writes a new key file that
 * AesKeyFileReader can parse and that a DefaultAES can use.
 */
package com.meltatia.security

import org.junit.Test
import org.junit.Assert._
import java.io.File
import java.nio.file.Files

/**
 * A case class mixing in Encryptable. Field-by-field equality lets assertEquals compare the
 * decrypted copy with the original.
 */
case class CardHolder(name: String, ssn: String, accountId: Long) extends Encryptable

class SecurityRoundTripTest {

  @Test def encryptableFieldsSurviveAnAesRoundTripWithTheShippedKey() {
    val holder = CardHolder("Ann Example", "123-45-6789", 4711L)
    val cipherText = holder.toCipherText
    // Neither the cipher text nor its Base64-decoded bytes may contain the plain digits. The bytes
    // are read as ISO-8859-1 so every byte maps to one character.
    assertFalse(cipherText, cipherText.contains("123-45-6789"))
    assertFalse(new String(Base64Helper.decode(cipherText), "ISO-8859-1").contains("6789"))
    assertEquals(holder, Encryptable.fromCipherText[CardHolder](cipherText))
    // the application's cypher over the same key file reads it too
    assertEquals(holder.toJson, AES.decryptBase64(cipherText))
    // A 32-byte key is a 256-bit AES key.
    assertEquals(32, AES.getKey.length)
  }

  @Test def signaturesOfTheShippedDsaKeysVerifyAndATamperedBufferFails() {
    val buffer = "transfer 100.00 to account 4711".getBytes("UTF-8")
    val signature = SignatureHelper.sign(buffer)
    assertTrue(SignatureHelper.verify(buffer, signature, "ipo"))

    // A copy with the byte at index 9 replaced must fail verification against the original
    // signature.
    val tampered = buffer.clone
    tampered(9) = '9'.toByte
    assertFalse(SignatureHelper.verify(tampered, signature, "ipo"))
    // the other party's public key does not verify ipo's signature, an unknown party never does
    assertFalse(SignatureHelper.verify(buffer, signature, "baldur"))
    assertFalse(SignatureHelper.verify(buffer, signature, "nobody"))
  }

  @Test def keyFileToolCreatesAKeyFileThatReadsBackAndEncrypts() {
    // The key file goes into a fresh temporary directory, and both are deleted in finally.
    val dir = Files.createTempDirectory("keyfiletool").toFile
    val file = new File(dir, "new_aes.key")
    try {
      // create writes the key file and read loads it back through the tool.
      KeyFileTool.main(Array("create", file.getPath))
      assertTrue(file.length > 0)
      KeyFileTool.main(Array("read", file.getPath))

      val contents = new String(Files.readAllBytes(file.toPath), "UTF-8")
      val (key, iv) = AesKeyFileReader.loadKey(contents)
      assertEquals(32, key.length)
      // The new file has no IV, and its key differs from the shipped one.
      assertEquals(None, iv)
      assertFalse(java.util.Arrays.equals(AES.getKey, key))

      // Overriding keyFile with the new contents makes this DefaultAES encrypt and decrypt with
      // the new key.
      val aes = new DefaultAES { override def keyFile = contents }
      assertEquals("routing 011000015", aes.decryptBase64(aes.encryptBase64("routing 011000015")))
    } finally {
      file.delete(); dir.delete()
    }

    try {
      // The file was deleted above, so read must throw with the message No such file.
      KeyFileTool.main(Array("read", file.getPath))
      fail("reading a missing key file must fail")
    } catch {
      case e: RuntimeException => assertEquals("No such file.", e.getMessage)
    }
  }
}
