/*
 * Maps a billing_dimensions row holding a billing type and an ACH routing number as plain strings,
 * with Crud persistence from the companion object.
 */
package com.meltatia.model.olap

import javax.persistence._

import com.meltatia.model.hibernate.Crud
import scala.beans.{ BeanProperty }
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "billing_dimensions")
class BillingDimension extends LObjectExtended {
  @BeanProperty
  @Column(name = "billing_type")
  var billingType: String = null
  @BeanProperty
  @Column(name = "ach_routing_number")
  var achRoutingNumber: String = null
}
object BillingDimension extends Crud[BillingDimension]
