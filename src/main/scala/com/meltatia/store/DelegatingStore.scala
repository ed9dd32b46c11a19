package com.meltatia.store

import com.meltatia.config.Constants.defaultExpiration
import com.meltatia.util.logging.Logging

trait DelegatingStore extends Store with Logging {
  /** The store to which calls will be delegated.  May be
   *  null -- but by the time #store is called setStore(s:Store)
   *  should have been invoked and passed a valid store.
   */
  protected var target:Store = null

  /** Temporarily delegate to a different store within the context of a thread.
   *  This is useful for redirecting reads and writes to debug/sandbox stores
   *  under certain conditions.
   */
  protected var temporary:ThreadLocal[Store] = new ThreadLocal[Store]()
  /**
   * A thread-local store set by withStore takes precedence over target. With neither set, every
   * delegated call throws.
   */
  protected[store] def store:Store = {
    if( temporary.get() == null ) {
      if( target == null ) {
        throw new RuntimeException("ERROR: no target store defined.  please invoked #setStore(store:Store) to set the target store")
      }
      target
    }
    else {
      temporary.get()
    }
  }
  def setStore(newStore:Store):Unit = {
    info("setting store to %s".format(newStore))
    target = newStore
  }

  def put(key:String,value:String,expiration:Int):Unit = store.put(key,value,expiration)
  def setbit(key:String,offset:Int,value:Boolean):Boolean = store.setbit(key,offset,value)
  def delete(key:String):Boolean = store.delete(key)
  def get(key:String):Option[String] = store.get(key)
  def shutdown():Unit = store.shutdown()
  /**
   * defaultExpiration applies only when the caller passes no expiration.
   */
  def incr(key:String, expiration:Int = defaultExpiration):Long = store.incr(key, expiration)
  def expire(key:String, expiration:Int):Unit = store.expire(key, expiration)
  def storeName:String = store.storeName

  /** Specify a store to use on the current thread within the scope of the
   *  callback code.  The temporary store is cleared after the callback
   *  completes.
   */
  def withStore(store:Store)(callback: =>Unit):Unit = {
    try {
      temporary.set(store)
      callback
    }
    finally {
      temporary.set(null)
    }
  }

}
