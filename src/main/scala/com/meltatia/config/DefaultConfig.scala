/*
 * Resolves configuration values from a flat map whose keys carry a prefix, either the app name or
 * the DEFAULT prefix, falling back along a chain of parent configs. getString does the lookup, and
 * the typed getters parse its string result. keys, getSource and notOverridenKeys walk the same
 * order: local app key, local default key, then parent.
 */
package com.meltatia.config

class DefaultConfig(val appName:String,
						  val properties:Map[String, String] = Map(),
						  val source:String = "unknown",
						  parent:Option[Config] = None) extends Config {
	import Config._
	
	protected def appKey(key:String, prefix:String = appName) = "%s.%s".format(prefix, key)
	protected def defaultKey(key:String) = appKey(key, DEFAULT)
	
	/**
	 * With appName "web" and key "port", this tries "web.port", then the DEFAULT-prefixed "port",
	 * then the parent's getString; with no parent a RuntimeException is thrown, and that throw
	 * runs only when both local keys are missing.
	 */
	override def getString(key:String):String = {
		properties.get(appKey(key))
					 .getOrElse(properties.get(defaultKey(key))
					 .getOrElse(parent.getOrElse(throw new RuntimeException("Property, %s, not found!".format(key)))
					 .getString(key)))
	}
	override def getBool(key:String):Boolean = getString(key).toBoolean
	override def getInt(key:String):Int = getString(key).toInt
	override def getDateTimePartial(key:String) = PartialFactory(getString(key))
	/**
	 * Only the first entry of the comma-separated list is returned.
	 */
	override def getHostAndPort(key:String) = getHostAndPortArray(key).headOption
			.getOrElse(throw new RuntimeException("ERROR!  Found property, %s, but it didn't contain a HostAndPort value!".format(key)))
	override def getHostAndPortArray(key:String):Array[HostAndPort] = {
	  val hostAndPorts = getString(key)
	  hostAndPorts.split(",").map(hostAndPort => HostAndPort(hostAndPort.trim))
	}

	override def getSource(key:String) = if (properties.contains(appKey(key)) || properties.contains(defaultKey(key)))
		source
	else if (parent.isDefined)
		parent.get.getSource(key)
	else
		//TODO: instead return some indicator for undefined
		throw new RuntimeException("ERROR!  Unable to determine the source for the key, %s.  Is this key defined?".format(key))

	override def keys(includeParentKeys:Boolean = true) = {
		val parentKeys = if (includeParentKeys && parent.isDefined) parent.get.keys() else List()
		val appPrefix = appKey("")
		val defaultPrefix = appKey("", DEFAULT)
		//TODO: is there a cleaner way to get the filter into the map?
		val myKeys = properties.keys.filter(key => key.startsWith(appPrefix) || key.startsWith(defaultPrefix)).map(key => key.split("\\.", 2)(1)).toList
		// Keys are stored with their prefix removed, so "web.db.host" lists as "db.host"; the
		// union with parent keys is deduplicated through a Set and then sorted.
		myKeys.union(parentKeys).toSet[String].toList.sorted
	}
	
	//TODO: uh, why is this "prefix" argument here?!?!?
	override def getProperties(prefix: String*) = keys().map(key => (key -> getString(key))).toMap
	
	/**
	 * Lists the keys the parent chain defines that this config sets under neither of its own
	 * prefixes.
	 */
	override def notOverridenKeys = {
		val parentKeys = if (parent.isDefined) parent.get.keys() else List()
		val localKeys = keys(false)
		(parentKeys diff localKeys).sorted
	}
	
	override def cleanup() = {
		//nothing to do!
	}
}
