package com.meltatia.model.olap

import com.meltatia.model.LObjectExtended
import javax.persistence.{JoinColumn, ManyToOne, FetchType, Entity, Table, Column}
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import org.hibernate.annotations.Type
import com.meltatia.util.Money

/**
 * Payout fact row in payout_facts. Organization and date are lazy many-to-one references, so
 * reading them outside an open Hibernate session can fail. The optional amount goes through the
 * PersistentMoneyOption type, not a plain column mapping.
 */
@Entity
@Table(name = "payout_facts")
class PayoutFact extends LObjectExtended {

  /**
   * The amount of the payout
   */
  @BeanProperty
  @Column(name = "amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  var amount: Option[Money] = None

  /**
   * The ID of the payout
   */
  @BeanProperty
  @Column(name="payout_id")
  var payoutId: String = null

  /**
   * The type of the payout
   */
  @BeanProperty
  @Column(name = "payout_type")
  var payoutType: String = null

  /**
   * The organization from the analytics dimension
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="organization_id")
  var organization: OrganizationDimension = null

  /**
   * The date of the payout from the analytics dimension
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="date_id")
  var date: DateDimension = null
}

object PayoutFact extends Crud[PayoutFact]
