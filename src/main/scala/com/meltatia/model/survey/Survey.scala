/*
 * Maps the surveys table as a Hibernate entity that belongs to one Organization; the companion
 * object supplies the shared Crud operations for Survey.
 */
package com.meltatia.model.survey

import com.meltatia.model.LObjectExtended

import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.organization.Organization
import scala.beans.BeanProperty

@Entity
@Table(name = "surveys")
class Survey extends LObjectExtended {

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = _
}

object Survey extends Crud[Survey] {

}
