/*
 * Wraps another Config and forwards most lookups to it. String, int and time-partial lookups go
 * through getString, which checks Redis outside production before falling back to the wrapped
 * Config. The Redis store is created lazily on first use. cleanup removes a fixed set of
 * "testing." override keys so that later lookups fall back again.
 */
package com.meltatia.config

import net.liftweb.util.Props

import com.meltatia.util.logging.Logging
import com.meltatia.store.RedisStore
import com.meltatia.store.RedisStoreImpl

class RedisConfig(defaultTarget:Config) extends Config with Logging {

  /**
   * Host and port are read from the wrapped Config directly rather than through getString, so
   * building the store does not itself query Redis. In production getString never touches the
   * store.
   */
  lazy val store = new RedisStoreImpl(defaultTarget.getString("jedis.host"), defaultTarget.getInt("jedis.port"))

  def getBool(key:String) = defaultTarget.getBool(key)
  def getHostAndPort(key:String) = defaultTarget.getHostAndPort(key)
  def getHostAndPortArray(key:String) = defaultTarget.getHostAndPortArray(key)
  def keys(includeParentKeys:Boolean = true) = defaultTarget.keys(includeParentKeys)
  def getProperties(prefix:String*) = defaultTarget.getProperties("")
  def getSource(key:String) = defaultTarget.getSource(key)
  def appName = defaultTarget.appName
  def notOverridenKeys = defaultTarget.notOverridenKeys

  /**
   * Because ints go through getString, a Redis override applies to them too; a non-numeric value
   * throws NumberFormatException.
   */
  def getInt(key:String) = getString(key).toInt

  def getDateTimePartial(key:String) = PartialFactory(getString(key))

  // Outside production, a value stored in Redis under "testing.<key>" overrides the default config
  def getString(key:String) = {

    if(Props.mode != Props.RunModes.Production) {
      // For example, key "jedis.port" is looked up in Redis as "testing.jedis.port".
      val redisValue = store.get("%s.%s".format("testing", key))
      if(redisValue.isDefined) {
        debug("Using value from Redis for key %s = %s".format(key, redisValue.get))
      }
      redisValue.getOrElse(defaultTarget.getString(key))
    } else {
      defaultTarget.getString(key)
    }
  }

  /**
   * Deletes each listed override key through the RedisStore object, not the lazy store field.
   */
  def cleanup(): Unit = {
    debug("##############cleaning up the redis keys")
    RedisStore.delete("testing.policy.order_placement.cutoff")
    RedisStore.delete("testing.paymentcards.firstdata.cutoff")
    RedisStore.delete("testing.paymentcards.firstdata.cutoff.blackout_buffer")
    RedisStore.delete("testing.csopTradeCreationCutoffPartial")
    RedisStore.delete("testing.policy.adjustments_placement.cutoff")
  }
}
