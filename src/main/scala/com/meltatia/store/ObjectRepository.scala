/*
 * Persists typed objects as marshalled text in a key-value Store, each under a key built from
 * namespace, version and id; find reverses the marshalling.
 */
package com.meltatia.store

import net.liftweb.util.TimeHelpers._
import com.meltatia.config.CoreConfig

/**
	* The ObjectRepository provides basic document database functionality on
	* top of a key value store
	*
	*/

class ObjectRepository[A <: Storable](val namespace: String, protected var store: Store, val version: Int = 0) extends Builder[A] with Federated
{
	def expirationSeconds = ObjectRepository.defaultExpiration

	def store(id: String, instance: A, expirationInSeconds: Int = expirationSeconds): Unit =
	{
		store.put(toKey(id), marshall(instance), expirationInSeconds)
	}

	def remove(id: String): Boolean =
	{
		store.delete(toKey(id))
	}

	def find(id: String)(implicit m: Manifest[A]): Option[A] = store.get(toKey(id)) match
	{
		case Some(text) => unmarshall(text)
		case None => None
	}
	
	/**
	 * For example namespace "session", version 0 and id "abc" give "session:0:abc", so changing
	 * version hides earlier entries.
	 */
	def toKey(id: String) = namespace + ":" + version + ":" + id
}

object ObjectRepository
{
	/**
	 * Configured minutes become seconds, so 30 gives 1800.
	 */
	val defaultExpiration = (CoreConfig.objectCacheExpiration.minutes / 1.second).toInt
	val sessionNS = "session"
	val ticketNS = "ticket"
	val openInNS = "opt_in"
	val tokenNS = "token"
}
