package com.meltatia.util

/**
 * Renders a byte array to a hexadecimal string.
 */
class ByteArrayHexer(private val b: Array[Byte]) {
		/**
		 * Each byte gives exactly two digits, negatives as unsigned: 10 gives "0a", -1 gives "ff".
		 */
		def toHex: String = b.map("%02X".format(_)).mkString("").toLowerCase
}

/** Implicit conversion to/from a byte array and `ByteArrayHexer`. */
object ByteArrayHexer {
	implicit def fromByteArray(b: Array[Byte]): ByteArrayHexer = new ByteArrayHexer(b)
	implicit def toByteArray(b: ByteArrayHexer): Array[Byte] = b.b
}
