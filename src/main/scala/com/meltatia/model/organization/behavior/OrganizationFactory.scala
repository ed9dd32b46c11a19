/*
 * Saves a copy of a template organization, linked to a new page set built from the given id.
 */
package com.meltatia.model.organization.behavior

import com.meltatia.model.organization.Organization
import com.meltatia.model.page_set.PageSet

/**
 * Creator of Organizations
 */
trait OrganizationFactory {

  /**
     * Create an Organization
     */
    def createOrganization(template: Organization, pageSetId: String): Organization = {
      // The page set is not saved here; it only carries the id and the fixed uuid DEFAULT.
      val pageSet = new PageSet
      pageSet.id = pageSetId
      pageSet.uuid = "DEFAULT"

      val organization = template.safeCopy[Organization]
      organization.pageSet = pageSet
      organization.save()
      organization
    }

}
