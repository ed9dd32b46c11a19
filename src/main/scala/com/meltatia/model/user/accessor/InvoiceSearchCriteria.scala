package com.meltatia.model.user.accessor

/**
 * Mutable holder; a new instance has no organization set.
 */
class InvoiceSearchCriteria {
  /**
   * Filter by a specific organization
   */
  var organizationId: Option[String] = None

}
