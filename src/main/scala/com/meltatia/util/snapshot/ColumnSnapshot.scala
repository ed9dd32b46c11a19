/*
 * Holds one named column value from a snapshot row, plus the value it replaced when flagged
 * changed. It prints as a single line and compares by name and value only.
 */
package com.meltatia.util.snapshot

case class ColumnSnapshot(name:String, value:Option[String], changed:Boolean=false, previousValue:Option[String]=None) {

  /**
   * Missing values print as Snapshot.none, and CR or LF becomes "|", so Some("a\nb") prints "a|b".
   */
  def valueOf(text:Option[String]):String = text.getOrElse(Snapshot.none).replaceAll("\n", "|").replaceAll("\r", "|")

  /**
   * Lowercase hex-style only; uppercase letters fail the match.
   */
  val uuid = """^[a-z0-9]{8}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{12}$""".r.pattern

  def isUuid:Boolean = {
    return value.isDefined && uuid.matcher(value.get).matches()
  }

  override def toString : String = {
    val valueString = valueOf(value)
    if ( changed ) {
      val previousString = valueOf(previousValue)
      return "%s [expected: %s]".format(valueString, previousString)
    } else {
      return valueString
    }
  }

  override def equals(any:Any) : Boolean = {
    any match {
      case other:ColumnSnapshot => {
        // changed and previousValue are ignored here; hashCode uses the same pair.
        return this.name == other.name && this.value == other.value
      }
      case _ => {
        return false
      }
    }
  }

  override def hashCode : Int = (name, value).hashCode

}
