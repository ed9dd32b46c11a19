/*
 * Provides a caching repository of organizations whose fetch looks one up in a read-only Hibernate
 * transaction and wraps it; the singleton uses the shared store.
 */
package com.meltatia.cache.ipo

import com.meltatia.store._
import com.meltatia.model.organization.Organization
import com.meltatia.model.hibernate.Hibernate

class OrganizationCache(namespace: String, store: Store) extends CachingObjectRepository[CacheableOrganization](namespace, store) {

  def fetch(key: String): Option[CacheableOrganization] = {
    Hibernate.txReadOnly { 
      Organization.find(key) match { case Some(x) => Some(CacheableOrganization(x)) case None => None }
    }
  }
}

object OrganizationCache extends OrganizationCache("organizations", SharedStore)
