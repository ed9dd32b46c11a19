/*
 * Declares the settings interface and the application's instance of it: typed reads by key, key
 * listings with their sources, and helpers that read classpath resources named by a setting. The
 * Config object builds its backing settings only on first use, so a missing core.properties fails
 * at that first read.
 */
package com.meltatia.config

import java.io.InputStream
import org.joda.time.Partial

trait Config {
  def appName: String
  def getString(key: String): String
  def getBool(key: String): Boolean
  def getInt(key: String): Int
  def getDateTimePartial(key: String): Partial
  def getHostAndPort(key: String): HostAndPort
  def getHostAndPortArray(key: String): Array[HostAndPort]
  def keys(includeParentKeys: Boolean = true): List[String]
  def getSource(key: String): String
  def getProperties(prefix: String*): Map[String, String]
  def notOverridenKeys: List[String]
  def cleanup(): Unit
}

/**
 * The application's settings: the "core" keys of core.properties, falling back to the DEFAULT
 * ones, with Redis overrides outside production (RedisConfig).
 */
object Config extends DelegatedConfig {
  val DEFAULT = "default"
  val resourceName = "core.properties"

  /**
   * Lazy, so the properties file is loaded only when a setting is first read; when it is absent,
   * sys.error throws a RuntimeException that names it.
   */
  lazy val target: Config = new RedisConfig(new DefaultConfig("core",
    ResourceLoader.loadPropertiesFromClasspath(resourceName).getOrElse(sys.error("Missing " + resourceName)),
    "classpath:" + resourceName))

  def getLong(key: String): Long = getString(key).toLong

  /** The text of the classpath resource that the key names. */
  def getResourceContents(key: String): String = {
    val name = getString(key)
    ResourceLoader.loadFileFromClasspath(name).getOrElse(throw new RuntimeException("Resource %s (%s) not found".format(name, key)))
  }

  /**
   * Opens the resource through the class loader rather than ResourceLoader; a missing resource
   * throws RuntimeException naming both the resource and the key.
   */
  def getResourceStream(key: String): InputStream = Option(getClass.getClassLoader.getResourceAsStream(getString(key)))
    .getOrElse(throw new RuntimeException("Resource %s (%s) not found".format(getString(key), key)))

  def summary: String = keys().map(key => "%s = %s (%s)".format(key, getString(key), getSource(key))).mkString("\n")
}
