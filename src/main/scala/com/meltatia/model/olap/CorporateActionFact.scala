/*
 * Maps one row of the corporate_action_facts table as a Hibernate entity. Each row holds an action
 * identifier and type, optional share and money amounts, and lazy links to an organization
 * dimension and two date dimensions. The date and payoutDate fields both reference DateDimension
 * rows, each through its own join column. The companion object extends Crud typed to this entity.
 */
package com.meltatia.model.olap

import javax.persistence.Entity
import javax.persistence.ManyToOne
import javax.persistence.Table
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended
import beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import com.meltatia.util.Money
import javax.persistence._
import com.meltatia.util.Shares
import javax.persistence.FetchType._

@Entity
@Table(name = "corporate_action_facts")
class CorporateActionFact extends LObjectExtended {

    @Column(name = "announced_corporate_action_id")
    @BeanProperty
    var announcedCorporateActionId: String = null
    
    @Column(name = "action_type")
    @BeanProperty
    var actionType: String = null
    
    @Column(name = "share_delta")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    @BeanProperty
    var shareDelta: Option[Shares] = None

    @Column(name = "dollar_amount")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    @BeanProperty
    var dollarAmount: Option[Money] = None

    @Column(name = "plan_rounding_shares")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    @BeanProperty
    var planRoundingShares: Option[Shares] = None
    
  /**
   * LAZY fetch loads the organization row only on first access, which needs the owning session
   * still open.
   */
  @ManyToOne(fetch=LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty
  var organization: OrganizationDimension = null
  
  @ManyToOne(fetch=LAZY)
  @JoinColumn(name = "date_id")
  @BeanProperty
  var date: DateDimension = null

  @ManyToOne(fetch=LAZY)
  @JoinColumn(name = "payout_date_id")
  @BeanProperty
  var payoutDate: DateDimension = null
  
}

object CorporateActionFact extends Crud[CorporateActionFact]
