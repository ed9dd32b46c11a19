package com.meltatia.util

/**
 * Provide helper methods to work with strings.
 */
trait StringHelpers {

  /**
   * Removes all surrounding whitespace and converts all characters to lower case characters.
   *
   * @param string The string to normalize. Can be null.
   * @return The normalized string or null if the source string was null or an empty string after trimming.
   */
  def normalizeString(string: String): String = {
    if (string == null) {
      return null
    }
    // Trims first, then lowercases, so "  AbC " becomes "abc".
    val trimmed = string.trim.toLowerCase
    // Whitespace-only input maps to null, the same as null input, so callers check a single
    // "absent" value.
    if (trimmed == "") {
      return null
    }
    return trimmed
  }

  /**
   * Conveinance method to remove all surrounding whitespace from a string. Forwards to Apache commons
   * [[org.apache.commons.lang.StringUtils#trimToNull]].  Converts an empty string, after trimming, to null.
   *
   * @param string the String to be trimmed, may be null
   * @return the trimmed string, null if only chars &lt;= 32, empty or null string input
   */
  def trimToNull(string: String) = org.apache.commons.lang.StringUtils.trimToNull(string)

  /**
   * Conveinance method to remove all surrounding whitespace from a string. Forwards to Apache commons
   * [[org.apache.commons.lang.StringUtils#trimToNull]].  Converts an empty string, after trimming, to None.
   *
   * @param string the String to be tested, may be null
   * @return An option of the trimmed string or None if the string was null, empty or contained only characters &lt;= 32
   */
  def trimToNone(string: String) = Option(org.apache.commons.lang.StringUtils.trimToNull(string))
}

/**
 * Companion object lets callers use the helpers without mixing in the trait.
 */
object StringHelpers extends StringHelpers
