/*
 * Forwards each overridden Config member unchanged to the abstract target, so a class mixing this
 * in supplies target and overrides only what it needs to alter. keys keeps its default of
 * including parent keys, and getProperties passes the prefix varargs straight through.
 */
package com.meltatia.config

import org.joda.time.Partial

trait DelegatedConfig extends Config {
  def target:Config

  override def getString(key: String) = target.getString(key)

  override def getBool(key: String) = target.getBool(key)

  override def getInt(key: String) = target.getInt(key)

  override def getDateTimePartial(key: String): Partial = target.getDateTimePartial(key)

  override def getHostAndPort(key: String) = target.getHostAndPort(key)

  override def getHostAndPortArray(key: String) = target.getHostAndPortArray(key)

  override def keys(includeParentKeys: Boolean = true) = target.keys(includeParentKeys)

  override def getSource(key: String) = target.getSource(key)

  override def getProperties(prefix: String*) = target.getProperties(prefix:_*)

  override def appName = target.appName

  override def notOverridenKeys = target.notOverridenKeys

  override def cleanup() = target.cleanup()
}
