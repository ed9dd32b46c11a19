package com.meltatia.store

/**
 *  Set to use Redis as a persistent store
 *  To use another store or one in memory for testing use withStore
 */
object SharedStore extends  DelegatingHashStore {
  // This runs once, on first access to SharedStore, so Redis is the store until it is replaced
  // afterwards.
  setStore(RedisStore)
}
