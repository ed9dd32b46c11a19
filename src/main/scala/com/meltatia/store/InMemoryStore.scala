package com.meltatia.store

import collection.mutable.HashMap
import com.meltatia.config.Constants
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging
import net.liftweb.util.TimeHelpers._

/**
	* An In-Memory Store. Works well for testing any test that implements the Store interface
	*/

class InMemoryStore extends Store with HashStore with Logging
{
	case class Entry(value: String, expiresAt: Long)
	// Thread Safety?
	//		Do we care? Addressing this issue will complicate the code slightly.
	private val store = new HashMap[String, Entry]
	
	def setbit(key: String, offset: Int, value: Boolean): Boolean = throw new UnsupportedOperationException("setbit not yet implemented in InMemoryStore ... perhaps you'd like to implement it?")
	
	def incr(key: String, expiration: Int = Constants.defaultExpiration): Long = {
		// A missing or expired key counts up from 0. A non-numeric stored value makes toLong
		// throw.
		val newValue = get(key).getOrElse("0").toLong + 1
		put(key, newValue.toString, expiration)
		newValue
	}

	override def put(key: String, value: String, expiration: Int = Constants.defaultExpiration): Unit = {
		val expiresAt = {
			if (expiration * 1000L > 30.days) expiration * 1000L
			else TimeSource.currentTimeMillis + expiration * 1000L
		}
		store.put(key, new Entry(value, expiresAt))
	}

	/**
	 * True whenever an entry existed, even an expired one.
	 */
	override def delete(key: String): Boolean = store.remove(key).isDefined

	// I believe that the edge condition (TimeSource.currentTimeMills == expiresAt) is unlikely
	// and also acceptable if you happen to hit it. Just document the behavior and move on.
	override def get(key: String): Option[String] = {
		store.get(key) match {
			case Some(entry) => {
				// An entry stays readable through the exact millisecond of expiresAt. Expired
				// entries are hidden, not removed from the map.
				if (TimeSource.currentTimeMillis <= entry.expiresAt) Some(entry.value)
				else {
					info("attempt to access expired key, %s".format(key))
					None
				}
			}
			case None => None
		}
	}

	def expire(key: String, expiration: Int) {
		get(key) match {
			// Rewrites the current value with the new expiration. A missing or expired key is left
			// alone.
			case Some(v) => put(key, v, expiration)
			case None =>
		}
	}

	override def shutdown() {}

	override def storeName = "InMemoryStore"

	def hvals(key: String): List[String] =
		// Reads the map directly, so expired fields are still listed, unlike hget.
		findFieldsForKey(key).map(k => store.get(k).map(_.value).get)

	def hkeys(key: String): List[String] = {
		val prefix = key + ":"
		findFieldsForKey(key).map(k => k.substring(prefix.length))
	}

	def hdel(key: String, field: String): Boolean =
		store.remove(key + ":" + field) != None

	def hget(key: String, field: String): Option[String] =
		get(key + ":" + field)

	def hset(key: String, field: String, value: String, expiration: Int)
	{
		put(key + ":" + field, value, expiration)
	}

	private def findFieldsForKey(key: String): List[String] = {
		val prefix = key + ":"
		store.keySet.filter {
			// Only direct fields match: for key "user", "user:a" is kept but "user:a:b" is not.
			k => k.startsWith(prefix) && k.indexOf(":", prefix.length) == -1
		}.toList
	}
}

object InMemoryStore extends InMemoryStore
