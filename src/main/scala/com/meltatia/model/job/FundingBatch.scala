/*
 * Maps rows of the funding_batches table to a Hibernate entity that records a batch's state,
 * cutoff time, ACH submission id, order type and open-market flag. It links to its Organization
 * and TradeInfo, and to the FundRequest rows that point back at it. Subclasses share the same
 * table, and the companion object gives the entity its Crud operations.
 */
package com.meltatia.model.job

import javax.persistence._

import com.meltatia.model.ach.FundRequest
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.organization.Organization
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.LObjectExtended
import java.util
import org.hibernate.annotations.Type
import org.joda.time.DateTime

import scala.beans.BeanProperty

/**
 * SINGLE_TABLE inheritance stores every subclass in funding_batches; Hibernate reads the type
 * column ("FundingBatch" here, "GiftBatch" for the subclass) to choose the class it builds.
 */
@Entity
@Table(name = "funding_batches")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "FundingBatch")
class FundingBatch() extends LObjectExtended {

  @BeanProperty
  @Column(name = "state")
  var state: String = _

  /**
   * Joda DateTime has no built-in JPA mapping, so the PersistentDateTime user type converts it.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "cutoff_at")
  @BeanProperty
  var cutoffAt: DateTime = _

  @BeanProperty
  @Column(name = "ach_submission_id")
  var achSubmissionId: String = _

  @BeanProperty
  @Column(name = "order_type")
  var orderType: String = _

  /**
   * A Scala Boolean initialised with `_` starts as false, not null.
   */
  @Column(name="open_market")
  @BeanProperty
  var openMarket: Boolean = _

  /**
   * Starts as None; PersistentLongOption maps the Option to the lock_version column.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @Column(name = "lock_version")
  @BeanProperty
  var lockVersion: Option[Long] = None

  //------------------------------------------------------------
  // Associations
  //------------------------------------------------------------

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = _

  /**
   * LAZY fetch defers loading until first access, which needs an open session.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "trade_info_id")
  var tradeInfo: TradeInfo = _

  /**
   * mappedBy makes FundRequest.fundingBatch the owning side, so adding to this set alone writes no
   * link; only REFRESH cascades.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "fundingBatch")
  var fundRequests: util.Set[FundRequest] = new util.HashSet[FundRequest]()
}

object FundingBatch extends Crud[FundingBatch]
