/*
 * Database-backed caching repository: a miss runs fetch inside txNestable, while findNoTx follows
 * the plain cached path with no transaction around fetch.
 */
package com.meltatia.store

import com.meltatia.model.hibernate.Hibernate._

abstract class DbCache[A <: Storable](namespace:String, store:Store, version:Int = 0)
    extends CachingObjectRepository[A](namespace, store, version) {

  override def find(key:String)(implicit m:Manifest[A]):Option[A] = {
    findAndStore(key)( (k:String) => {
      txNestable ({
        fetch(k)
      })
    })
  }

  def findNoTx(key:String)(implicit m:Manifest[A]):Option[A] = super.find(key)
}
