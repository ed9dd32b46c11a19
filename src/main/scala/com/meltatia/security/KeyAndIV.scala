/*
 * Holds raw key bytes and IV bytes together as one value.
 */
package com.meltatia.security

case class KeyAndIV(
  key: Array[Byte],
  iv: Array[Byte]
)
