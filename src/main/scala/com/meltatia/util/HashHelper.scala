package com.meltatia.util

import java.security.MessageDigest

/**
 * Builds Message Digest strings (md5, sha1, etc.)
 */
object HashHelper {
  //pass in a message digest (e.g. MessageDigest.getInstance("SHA1")) and a string to be digested
  def hexDigest(m: MessageDigest)(s: String): String = {
    // Fixed UTF-8 keeps the hash independent of the platform charset; digest() then resets the
    // instance for reuse.
    m.update(s.getBytes("utf-8"))
    val d = m.digest
    ByteArrayHexer.fromByteArray(d).toHex
  }

  /**
   * Constructs a sha-1 MessageDigest instance for repeated use.
   */
  def sha1: MessageDigest = MessageDigest.getInstance("SHA1")

  /**
   * Constructs a md5 MessageDigest instance for repeated use.
   */
  def md5: MessageDigest = MessageDigest.getInstance("MD5")

  /**
   * Constructs a sha1 hash function returning a hex string.
   */
  def sha1Hex: String => String = {
    // The returned function shares this one instance, so calls must not overlap across threads.
    val digest = sha1
    hexDigest(digest) _
  }

  /**
   * Constructs a md5 hash function returning a hex string.
   */
  def md5Hex: String => String = {
    val digest = md5
    hexDigest(digest) _
  }
}
