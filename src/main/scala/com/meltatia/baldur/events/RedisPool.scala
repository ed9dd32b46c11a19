/*
 * Wraps one Jedis connection pool for a single Redis host and port. Each wrapped command borrows a
 * connection, runs one call and hands it back to the pool; on any throwable it logs, returns the
 * connection as broken and rethrows. close destroys the pool that every call shares.
 */
package com.meltatia.baldur.events

import redis.clients.jedis._
import com.meltatia.util.logging.Logging

/**
 * Connection Pool for Redis
 */
class RedisPool (host: String, port:Int ) extends Logging {

  // --------------------------
  // construct the jedisPool
  // --------------------------
  def initJedisPool = new JedisPool(new JedisPoolConfig(), host, port)
  /**
   * Built once when the instance is constructed, with default pool settings; every wrapped method
   * borrows from this same pool.
   */
  val jedisPool: redis.clients.util.Pool[Jedis] = initJedisPool

  // --------------------------
  // clean up all outstanding connections
  // --------------------------
  def close () = if (jedisPool != null) jedisPool.destroy()

  // --------------------------
  // WRAPPED API
  // --------------------------
  def jedisGet (key: String) =  {
    val jedis = jedisPool.getResource
    try {
      val value = jedis.get(key)
      // Handed back only after the command succeeds; for a missing key Jedis returns null, which
      // is passed on as is.
      jedisPool.returnResource(jedis)
      value
    }
    catch {
      case e: Throwable => {
        error("Unable to get redis value!", e)
        // Returning it as broken makes the pool discard this connection instead of lending it
        // again.
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }
  }

  def jedisSet (key: String, value: String):Unit =  {
    val jedis = jedisPool.getResource
    try {
      jedis.set(key, value)
      jedisPool.returnResource(jedis)
    }
    catch {
      case e: Throwable => {
        error("Unable to set redis value!", e)
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }

  }

  def jedisDel (key: String): Unit = {
    val jedis = jedisPool.getResource
    try {
      jedis.del(key)
      jedisPool.returnResource(jedis)
    }
    catch {
      case e: Throwable => {
        error("Unable to delete redis value!", e)
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }
  }

  def jedisPublish (channel: String, message: String): Unit = {
    val jedis = jedisPool.getResource
    try {
      jedis.publish(channel, message)
      jedisPool.returnResource(jedis)
    }
    catch {
      case e: Throwable => {
        error("Unable to publish to redis!", e)
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }
  }

  def jedisPSubscribe(pubSub: JedisPubSub, pattern: String): Unit = {
    val jedis = jedisPool.getResource
    try {
      // psubscribe blocks this thread while messages go to pubSub, so the connection stays
      // borrowed until the subscription ends.
      jedis.psubscribe(pubSub, pattern)
      jedisPool.returnResource(jedis)
    }
    catch {
      case e: Throwable => {
        error("Unable to subscribe to redis!", e)
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }
  }

  def jedisPUnsubscribe (pubSub: JedisPubSub, subscriptionChannels: String): Unit = {
    // Needs no pooled connection: unsubscribing through pubSub ends the blocking psubscribe,
    // letting jedisPSubscribe return its connection.
    pubSub.punsubscribe(subscriptionChannels)
  }

  import scala.collection.JavaConversions._
  def jedisKeys (pattern: String): Set[String] = {
    val jedis = jedisPool.getResource
    try {
      // The JavaConversions implicits imported above turn the Java set from Jedis into an
      // immutable Scala Set.
      val keys = jedis.keys(pattern).toSet
      jedisPool.returnResource(jedis)
      keys
    }
    catch {
      case e: Throwable => {
        error("Unable to get redis keys!", e)
        jedisPool.returnBrokenResource(jedis)
        throw e
      }
    }
  }

}
