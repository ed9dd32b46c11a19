/*
 * Maps rows of the discounts table as a Hibernate entity. Each row holds a description, a start
 * and end time, an active flag and an optional percentage and version, plus lazy links to an
 * organization and an offer. The companion object mixes in Crud typed to this entity.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.offer.Offer
import com.meltatia.model.organization.Organization
import javax.persistence._
import com.meltatia.model.LObjectExtended
import org.joda.time.DateTime
import org.hibernate.annotations.Type
import beans.BeanProperty

@Entity
@Table(name="discounts")
class Discount extends LObjectExtended {

  @BeanProperty
  @Column(name="description")
  var description: String = _

  /**
   * Start and end times are Joda DateTime values that pass through the custom PersistentDateTime
   * type rather than a standard JPA temporal mapping.
   */
  @BeanProperty
  @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="start_at")
  var startAt: DateTime = _

  @BeanProperty
  @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="end_at")
  var endAt: DateTime = _

  @BeanProperty
  @Column(name="active")
  var active: Boolean = false

  @BeanProperty
  @Column(name="percentage")
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  var percentage: Option[Long] = None

  @BeanProperty
  @Column(name="version")
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  var version: Option[Long] = None

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = _;

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  var offer: Offer = _
}

object Discount extends Crud[Discount]
