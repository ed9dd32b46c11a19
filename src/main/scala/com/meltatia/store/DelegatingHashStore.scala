/*
 * Limits a delegating store to hash-capable targets, so hash calls forward to the delegate after
 * store casts it back to HashStore.
 */
package com.meltatia.store

trait DelegatingHashStore extends DelegatingStore with HashStore {
  override def setStore(store:Store):Unit = {
    // A null store passes this check, which leaves the missing-target error to
    // DelegatingStore.store.
    if( store != null && !store.isInstanceOf[HashStore] ) {
      throw new RuntimeException("DelegatingHashStore#setStore requires a HashStore")
    }
    super.setStore(store)
  }

  def hset(key:String, field:String, value:String, expiration:Int):Unit = store.hset(key, field, value, expiration)
  def hget(key:String, field:String):Option[String] = store.hget(key, field)
  def hdel(key:String, field:String):Boolean = store.hdel(key, field)
  def hkeys(key:String):List[String] = store.hkeys(key)
  def hvals(key:String):List[String] = store.hvals(key)

  /**
   * A per-thread store set through withStore is cast as well, so it must also be a HashStore.
   */
  override protected[store] def store:HashStore = super.store.asInstanceOf[HashStore]

}
