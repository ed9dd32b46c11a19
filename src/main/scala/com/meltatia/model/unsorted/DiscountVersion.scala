/*
 * Maps rows of discount_versions, which repeat a discount's fields as a separate entity linked
 * back to its Discount through discount_id. Unlike Discount, the organization and offer are kept
 * here as plain String id columns, so reading them loads no Organization or Offer.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud
import javax.persistence._
import com.meltatia.model.LObjectExtended
import org.joda.time.DateTime
import org.hibernate.annotations.Type
import beans.BeanProperty

@Entity
@Table(name="discount_versions")
class DiscountVersion extends LObjectExtended {

  @BeanProperty
  @Column(name="organization_id")
  var organizationId: String = _

  @BeanProperty
  @Column(name="percentage")
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  var percentage: Option[Long] = None

  @BeanProperty
  @Column(name="description")
  var description: String = _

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
  @Column(name="version")
  @Type(`type`="com.meltatia.model.hibernate.PersistentLongOption")
  var version: Option[Long] = None

  @BeanProperty
  @Column(name="offer_id")
  var offerId: String = _

  /**
   * Lazy many-to-one, so the Discount is loaded only on first access, which needs an open
   * Hibernate session.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "discount_id")
  var discount: Discount = _

}

object DiscountVersion extends Crud[DiscountVersion]
