/*
 * Extends the key-value store contract with string fields held under a key; hset expiration
 * defaults to defaultExpiration.
 */
package com.meltatia.store

import com.meltatia.config.Constants.defaultExpiration

trait HashStore extends Store {
  def hset(key:String, field:String, value:String, expiration:Int = defaultExpiration):Unit
  def hget(key:String, field:String):Option[String]
  def hdel(key:String, field:String):Boolean
  def hkeys(key:String):List[String]
  def hvals(key:String):List[String]
}
