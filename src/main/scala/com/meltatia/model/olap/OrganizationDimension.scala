/*
 * Maps an organization's display name to rows of the organization_dimensions table, with a
 * companion object for persistence calls.
 */
package com.meltatia.model.olap

import com.meltatia.model.LObjectExtended
import javax.persistence.{Entity, Table, Column}
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "organization_dimensions")
class OrganizationDimension extends LObjectExtended{

  /**
   * The friendly name of the organization
   */
  @BeanProperty
  @Column(name="name")
  var name: String = null

}

/**
 * Payout facts reference these rows lazily through their organization_id join column.
 */
object OrganizationDimension extends Crud[OrganizationDimension]
