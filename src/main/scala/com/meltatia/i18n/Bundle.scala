package com.meltatia.i18n

import java.util.ResourceBundle

/**
 * Wrapper for java.util.ResourceBundle bundles, which provides cascading behavior.
 */
object Bundle {
  val validationPath = "i18n/validation"

  /**
   * Bundles load when Bundle is first used; a missing one throws MissingResourceException and
   * Bundle fails to initialise.
   */
  val notice = ResourceBundle.getBundle("i18n/notice")
  val authentication = ResourceBundle.getBundle("i18n/authentication")
  val common = ResourceBundle.getBundle("i18n/common")
  val validation = ResourceBundle.getBundle(validationPath)
  val alerts = ResourceBundle.getBundle("i18n/alerts")
  val reports = ResourceBundle.getBundle("i18n/reports")
  val fundTransfer = ResourceBundle.getBundle("i18n/fund_transfer")
  /**
   * The order of this sequence sets lookup precedence, so a key that is also in common hides the
   * same key in every later bundle.
   */
  val bundles: Seq[ResourceBundle] = Seq(common, notice, authentication, validation, alerts, reports, fundTransfer)

  /**
   * Lookup resource identified by key in classpath bundle hierarchy.
   *
   * The bundles are searched in the following order.  The first bundle that
   * contains the key wins.
   *  - common
   *  - notice
   *  - authentication
   *  - validation
   *  - alerts
   *  - reports
   *  - fund_transfer
   *
   * @param key in bundle of key/value pairs
   * @return Some if key found, None otherwise
   */
  def getOption(key: String): Option[String] = {
    for (bundle <- bundles) {
      if (bundle.containsKey(key))
        return Some(bundle.getString(key))
    }
    None
  }

  /**
   * Lookup resource identified by key in classpath bundle hierarchy.
   * @param key in bundle of key/value pairs
   * @throws RuntimeException if key is missing
   * @return resource string associated with key
   */
  def getString(key: String): String = {
    for (bundle <- bundles) {
      if (bundle.containsKey(key))
        return bundle.getString(key)
    }

    throw new RuntimeException("unable to find resource for key, %s".format(key))
  }

  /**
   * Lookup resource identified by key in classpath bundle hierarchy.
   * @param key in bundle of key/value pairs
   * @param args for formatting resource string with Java conventions
   * @throws RuntimeException if key is missing
   * @return formatted resource string associated with key
   */
  def apply(key: String, args: Any*): String = {
    val s: String = getString(key)
    // Only format when args are given, so a resource with a literal % still comes back intact.
    // Example: "%s of %d" with ("x", 3) gives "x of 3".
    if (args.length > 0) s.format(args: _*) else s
  }

}
