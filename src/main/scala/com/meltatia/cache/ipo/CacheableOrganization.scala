/*
 * Copies an organization's id, name and ticker into a cacheable value. The companion apply builds
 * one from an Organization model.
 */
package com.meltatia.cache.ipo

import com.meltatia.cache.Cacheable
import com.meltatia.model.organization.Organization

case class CacheableOrganization(
  id: String,
  name: String,
  ticker: String) extends Cacheable

object CacheableOrganization {
  def apply(organization: Organization): CacheableOrganization =
    new CacheableOrganization(organization.id, organization.name, organization.ticker)
}
