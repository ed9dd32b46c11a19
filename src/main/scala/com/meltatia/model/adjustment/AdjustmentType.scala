/*
 * Maps rows of the adjustment_types table to a JPA entity with a name, a description and two
 * flags, while the companion object extends Crud for this entity and holds three fixed string
 * codes.
 */
package com.meltatia.model.adjustment

import javax.persistence._

import scala.beans.BeanProperty
import java.lang.String
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "adjustment_types")
class AdjustmentType extends LObjectExtended {
  @Column(name="name")
  @BeanProperty
  var name: String = _

  @Column(name="description")
  @BeanProperty
  var description: String = _

  /**
   * As a primitive Boolean initialised with an underscore, this starts as false until it is set or
   * loaded.
   */
  @Column(name="customer_present")
  @BeanProperty
  var customerPresent: Boolean = _

  @Column(name="deprecated")
  @BeanProperty
  var deprecated: Boolean = _
}

object AdjustmentType extends Crud[AdjustmentType] {
  val CS_BAD_BUY_PRICE_TO_CASH = "CS_BAD_BUY_PRICE_TO_CASH"

  val CS_REIMBURSE_REJECTION_FROM_CUSTOMER = "CS_REIMBURSE_REJECTION_FROM_CUSTOMER"

  val CS_STOCK_ADJ_LONG = "CS_STOCK_ADJ_LONG"
}
