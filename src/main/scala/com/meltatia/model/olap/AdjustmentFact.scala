/*
 * Maps one row of adjustment_facts: an account type, optional money and share amounts, and lazy
 * many-to-one links through foreign-key columns to user, organization, adjustment type and date
 * rows. The companion object supplies Crud persistence.
 */
package com.meltatia.model.olap

import com.meltatia.model.adjustment.AdjustmentType
import javax.persistence._

import org.hibernate.annotations.Type

import com.meltatia.model.hibernate.Crud
import scala.beans.{ BeanProperty }
import com.meltatia.model.LObjectExtended
import com.meltatia.util.{Money, Shares}

@Entity
@Table(name = "adjustment_facts")
class AdjustmentFact extends LObjectExtended {
  @BeanProperty
  @Column(name = "account_type")
  var accountType: String = null
  /**
   * None is the empty value; the named custom Hibernate type converts the Option to and from the
   * column.
   */
  @BeanProperty
  @Column(name = "dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  var dollarAmount: Option[Money] = None
  @BeanProperty
  @Column(name = "share_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  var shareAmount: Option[Shares] = None
  @BeanProperty
  @Column(name = "adjustment_id")
  var adjustmentId: String = null
  /**
   * Lazy fetch loads the referenced row only when it is first accessed.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: UserDimension = null
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: OrganizationDimension = null
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "type_id")
  var adjustmentType: AdjustmentType = null
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "date_id")
  var date: DateDimension = null
}

object AdjustmentFact extends Crud[AdjustmentFact]
