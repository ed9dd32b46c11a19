package com.meltatia.store

import com.meltatia.config.{Constants, CoreConfig}
import redis.clients.jedis.{PipelineBlock, Jedis, JedisPool, JedisPoolConfig}
import redis.clients.jedis.exceptions.JedisConnectionException

/**
 * A redis backed store that runs its commands through a Jedis connection pool
 */
trait RedisStore extends Store with HashStore {
  lazy val config = new JedisPoolConfig
  var pool: JedisPool = new JedisPool(config, CoreConfig.jedisHost, CoreConfig.jedisPort)

  import collection.JavaConversions._

  override def shutdown() {
    pool.destroy()
  }

  def storeName: String = "RedisStore"

  /**
   * Helper method for executing a block of jedis code inside of a connection pool
   * @param function The function to execute inside of the pool
   * @tparam T The return type
   * @return The result of executing the function
   */
  protected def jedis[T](function: (Jedis) => T): T = {
    var client: Jedis = null
    var broken = false
    try {
      // If borrowing fails, client stays null and nothing is returned to the pool.
      client = pool.getResource
      function(client)
    } catch {
      case e: JedisConnectionException =>
        broken = true
        throw e
    } finally {
      if (client != null) {
        if (broken) pool.returnBrokenResource(client: redis.clients.jedis.BinaryJedis)
        else pool.returnResource(client: redis.clients.jedis.BinaryJedis)
      }
    }
  }

  /**
   * Set the bit at a given offset for a key
   */
  def setbit(key: String, offset: Int, value: Boolean): Boolean = {
    jedis {
      _.setbit(key, offset, value)
    }
  }

  /**
   * Retrieve the bit at a given offset for a key
   */
  def getbit(key: String, offset: Int): Boolean = {
    jedis {
      _.getbit(key, offset)
    }
  }

  /**
   * Get a key from the redis instance
   */
  def get(key: String): Option[String] = {
    jedis {
      // A missing key gives null, mapped to None.
      client => Option(client.get(key))
    }
  }

  /**
   * Remove a key from the store
   */
  def delete(key: String): Boolean = {
    jedis {
      _.del(key) > 0
    }
  }

  /**
   * Set the expiration of a key, only if the key currently has a value
   */
  def expire(key: String, expiration: Int) {
    if (get(key).isDefined) {
      jedis {
        _.expire(key, expiration)
      }
    }
  }

  /**
   * Increment the key by one and set the expiration when the key is new
   */
  def incr(key: String, expiration: Int = Constants.defaultExpiration): Long = {
    jedis {
      client =>
        val value = client.incr(key)
        // A result of 1 means this call created the key, so the TTL is set once and later
        // increments never extend it; 0 means no expiry.
        if (value == 1L && expiration != 0) {
          client.expire(key, expiration)
        }
        value
    }
  }

  /**
   * Put a key/value pair into redis with an expiration
   */
  def put(key: String, value: String, expiration: Int) {
    val block: PipelineBlock = new PipelineBlock() {
      def execute() {
        // Inside the block these resolve to the pipeline's commands, not this trait's methods, so
        // both go in one round trip. SET drops any earlier TTL, so expiration <= 0 leaves the key
        // without one.
        set(key, value)
        if (expiration > 0) expire(key, expiration)
      }
    }
    jedis {
      _.pipelined(block)
    }
  }

  /**
   * Fetch all of the values from the hash
   * @param key The hash key
   * @return A list of strings
   */
  def hvals(key: String): List[String] = {
    jedis {
      client => client.hvals(key).toList
    }
  }

  /**
   * Fetch the field names for the hash
   * @param key The key for the hash
   * @return A list of strings
   */
  def hkeys(key: String): List[String] = {
    jedis {
      client => client.hkeys(key).toList
    }
  }

  /**
   * Fetch the value stored in a hash at a hashKey
   */
  def hget(key: String, field: String): Option[String] = {
    jedis {
      client => Option(client.hget(key, field))
    }
  }

  /**
   * Delete a value from a hash
   */
  def hdel(key: String, field: String): Boolean = {
    jedis {
      _.hdel(key, field) > 0
    }
  }

  /**
   * Store a value in a redis hash
   */
  def hset(key: String, field: String, value: String, expiration: Int = Constants.defaultExpiration) {
    val block: PipelineBlock = new PipelineBlock() {
      def execute() {
        hset(key, field, value)
        // HSET keeps an existing TTL, so expiration <= 0 leaves the hash's current expiry as it
        // was.
        if (expiration > 0) expire(key, expiration)
      }
    }
    jedis {
      _.pipelined(block)
    }
  }
}

class RedisStoreImpl(host: String, port: Int) extends RedisStore {
  // Replaces the pool the trait built from CoreConfig, so this instance talks to the given host
  // and port.
  pool.destroy()
  pool = new JedisPool(config, host, port)
}

object RedisStore extends RedisStore
