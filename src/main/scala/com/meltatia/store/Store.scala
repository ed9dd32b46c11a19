package com.meltatia.store

import com.meltatia.config.Constants

/**
 * Simple store plugin for data we need shared between servers
 */
trait Store {
  /**
   * Atomically increment a key, if the key doesn't exist set it to zero before incrementing
   * Applying expiration to a key will cause the key to expire in expiration seconds
   * If no expiration is passed in the default expiration will be used
   * If zero is passed in for expiration the key will remain persistent
   */
  def incr(key:String, expiration:Int = Constants.defaultExpiration):Long
  /**
   * Put in a new value for a key, use expiration to only persist the key-value pair for a short period of time
   * If no expiration is passed in the default expiration will be used
   * If zero is passed in for expiration the key will remain persistent
   */
  def put(key:String,value:String, expiration:Int = Constants.defaultExpiration)

  /**
   * Delete hash for given key.
   * Returns true if data removed
   */
  def delete(key:String):Boolean
  
  /**
   * Get hash for given key.
   */
  def get(key:String):Option[String]

  /**
   * Sets or clears the bit at offset in the string value stored at key
   * Value should be set to true to set the bit and false to clear it
   * Returns the original bit value stored at offset.
   */
  def setbit(key:String, offset:Int, value:Boolean):Boolean

  /**
   * Shutdown store
   */
  def shutdown()

  /**
   *  Sets expiration on key
   */
  def expire(key:String, expiration:Int)

  /**
   *  Returns type of store
   */
  def storeName:String
  
  /**
   * hashCode tells apart instances with the same storeName; it may be negative, giving a name
   * followed by "#-" and digits.
   */
  override def toString() = "%s#%d".format(storeName, hashCode)
}

object Store {
  /**
   * The function is by-name, so it runs only inside SharedStore.withStore and its result is
   * discarded. Referencing SharedStore first runs its initializer, so RedisStore is set before the
   * given store applies.
   */
  def withStore(store:HashStore)(function: => Any) {
    SharedStore.withStore(store)(function)
  }
}
