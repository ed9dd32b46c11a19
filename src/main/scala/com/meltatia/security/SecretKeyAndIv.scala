/*
 * Pairs a JCE SecretKey object with raw IV bytes.
 */
package com.meltatia.security

import javax.crypto.SecretKey

case class SecretKeyAndIv(key: SecretKey, iv: Array[Byte])
