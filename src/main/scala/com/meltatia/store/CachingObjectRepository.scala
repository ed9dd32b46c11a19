/*
 * Read-through cache over ObjectRepository: find checks the stored copy first and, on a miss,
 * loads the object with the subclass's fetch and writes it back.
 */
package com.meltatia.store

abstract class CachingObjectRepository[A <: Storable](namespace:String, store:Store, version:Int = 0)
  extends ObjectRepository[A](namespace, store, version) {

  def fetch(key:String):Option[A]

  protected def findAndStore(key:String)(fetchObject:(String) => Option[A])(implicit m:Manifest[A]):Option[A] = {
    val resOption = super.find(key)
    // A None from fetchObject is returned as is and nothing is written.
    resOption.orElse({
      val res = fetchObject(key)
      res.map( storable => store(key, storable) )
      res
    })
  }

  override def find(key:String)(implicit m:Manifest[A]):Option[A] = {
    debug("Cache find %s:%s".format(namespace, key))
    findAndStore(key)(fetch)
  }
}
