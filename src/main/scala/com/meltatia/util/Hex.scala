/*
 * Turns bytes into lowercase hex text, two table characters per byte, high nibble first.
 */
package com.meltatia.util

object Hex {

  val hex = "0123456789abcdef".toArray

  /**
   * Used to build output as Hex
   */
  def encodeHex(buffer: Array[Byte]): String = {
    val chars : Array[Char] = new Array[Char](buffer.length * 2)

    for(i <- 0 until buffer.length){
      // Masking drops sign extension, so indices stay in 0 to 15; byte 0xAB gives "ab".
      chars((i * 2)) = hex((buffer(i) & 0xF0) >> 4)
      chars((i * 2) + 1) = hex(buffer(i) & 0x0F)
    }
    new String(chars)
  }

}
