package com.meltatia.model.unsorted

import com.meltatia.model.account.Account
import org.joda.time.DateTime
import com.meltatia.model.LObjectExtended
import com.meltatia.model.organization.Organization
import javax.persistence._
import javax.persistence.FetchType._
import java.sql.{Date => javaSQLDate}
import org.hibernate.annotations.{Where, Type}
import com.meltatia.util.Money
import beans.BeanProperty
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.hibernate.Crud

/**
 * A payout that moves money from one account to another
 */
@Entity
@Table(name = "payouts")
class Payout extends LObjectExtended {
  /**
   * the amount to be paid
   */
  @BeanProperty
  @Column(name = "amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  var amount: Option[Money] = None

  /**
   * a tracing comment on why this money moved
   */
  @BeanProperty
  @Column(name = "comment")
  var comment: String = null

  /**
   * The start date of this payout
   */
  @BeanProperty
  @Column(name = "start_on")
  var startOn: javaSQLDate = null
  /**
   * The end date of this payout
   */
  @BeanProperty
  @Column(name = "end_on")
  var endOn: javaSQLDate = null

  /**
   * if we've marked the OLAP information dirty, this is the timestamp that we did it at
   */
  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "olap_dirty_at")
  var olapDirtyAt: DateTime = null

  /**
   * Lazy like the other associations, so reading it after the session closes can fail to load.
   */
  @BeanProperty
  @ManyToOne(fetch = LAZY)
  @JoinColumn(name = "admin_user_id")
  var adminUser: AdminUser = null

  /**
   * the organization of this payout
   */
  @BeanProperty
  @ManyToOne(fetch = LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = null

  /**
   * the account that money moves from
   */
  @BeanProperty
  @ManyToOne(fetch = LAZY)
  @JoinColumn(name = "from_account_id")
  var fromAccount: Account = null

  /**
   * the account that money moves to
   */
  @BeanProperty
  @ManyToOne(fetch = LAZY)
  @JoinColumn(name = "to_account_id")
  var toAccount: Account = null

  /**
   * the transactions created by this payout
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH),
    fetch = FetchType.LAZY,
    targetEntity = classOf[Transaction])
  /**
   * creator_id is shared by several creator kinds; the Where clause keeps only rows whose
   * creator_type is 'Payout', so another creator's transactions with the same id stay out. Only
   * REFRESH cascades, so saving or deleting a payout never saves or deletes its transactions.
   */
  @JoinColumn(name = "creator_id") @org.hibernate.annotations.ForeignKey(name = "none")
  @Where(clause = "creator_type = 'Payout'")
  var transactions: java.util.Set[Transaction] = new java.util.HashSet[Transaction]

}

/**
 * The companion supplies the Crud operations for Payout rows.
 */
object Payout extends Crud[Payout]
