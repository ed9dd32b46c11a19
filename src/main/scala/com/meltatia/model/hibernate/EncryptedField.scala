/*
 * Holds sensitive text as plain text in memory and converts it to and from cipher bytes through
 * Hibernate.aesCypher for storage. Implicit conversions let it stand in for a String in either
 * direction.
 */
package com.meltatia.model.hibernate;

/**
 * Trivial class for holding "plain text" sensitive information that is encrypted in the database.
 */
object EncryptedField
{
  implicit def encryptedField2plainText( encryptedField: EncryptedField): String =
    encryptedField.value

  implicit def plainText2encryptedField( plainText: String ): EncryptedField =
    new EncryptedField( plainText )
    
  def fromCipherText( cipherText: Array[Byte] ): EncryptedField =
  {
    // A null cipher array becomes a null value instead of being passed to the cipher.
    val value: String = if( cipherText==null ) null
    else new String( Hibernate.aesCypher.decrypt( cipherText ) )
    
    new EncryptedField( value )
  }
}
class EncryptedField( private[model] var value: String )
{
  def masked( exposeLastN: Int = 4 ): String = 
  {
    val exposed = if( exposeLastN < 0 ) 0 else exposeLastN
    // Example: value "1234567890" with exposeLastN 4 gives masked 6, so six stars then "7890". A
    // value shorter than exposeLastN stays fully visible, and a negative count masks everything.
    val masked = ( value.length - exposed ) max 0
    
    val builder = new StringBuilder( value.length )
    0 until masked foreach (_ => builder append "*" )
    builder append value.substring( masked )
    
    return builder.toString()
  }
    
  def toCipherText: Array[Byte] =
  {
    // Null stays null, mirroring fromCipherText.
    if( value==null ) null
    else Hibernate.aesCypher.encrypt( value.getBytes() )
  }
  
  override def hashCode(): Int =
    if( value==null ) 1 else value.hashCode()
    
  override def equals( other: Any ): Boolean =
  {
    // Compares plain text, and also treats a bare String with the same text as equal.
    other match
    {
      case that: EncryptedField => this.value==that.value
      case that: String         => this.value==that
      case null                 => this.value==null
      case _                    => false
    }
  }
}
