package com.meltatia.cache

/**
 * A cacheable rendered String
 * @param str the rendered String
 */
case class CacheableString(str: String) extends Cacheable
