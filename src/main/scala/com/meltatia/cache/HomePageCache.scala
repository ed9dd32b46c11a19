package com.meltatia.cache

/**
 * The home page cache object
 */

case class HomePageCache(accounts: List[AccountCache]) extends Cacheable
object CachedHomePages
