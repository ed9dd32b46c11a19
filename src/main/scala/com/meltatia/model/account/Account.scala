/*
 * Maps rows of the accounts table to a Hibernate entity, and gives the companion a raw SQL check
 * for whether such a row exists. Every account subclass shares this one table and is told apart by
 * the string in the type column. The companion query filters on that same column. Each row links
 * lazily to a billing detail, an organization and a plan, and to an owner of any kind that is
 * stored as an id and type pair. The lock_version column gives optimistic locking, so a stale
 * concurrent update fails instead of overwriting newer data.
 */
package com.meltatia.model.account

import com.meltatia.model.querulous.Querulous
import com.meltatia.util.logging.Logging
import com.meltatia.model.enums.AccountType
import com.meltatia.model.organization.Organization
import org.joda.time.DateTime
import com.meltatia.model.plan.Plan
import com.meltatia.model.user.User
import com.meltatia.model.unsorted.BillingDetail
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.{Polymorph, Crud}
import org.hibernate.annotations.{Columns, Type}
import scala.beans.BeanProperty
import com.meltatia.action.ActionProxyFactory

// ------------------------------------------------------------------------------

object Account extends Crud[Account] with ActionProxyFactory with Logging
{
  var capture: Boolean = false

  /**
   * True when at least one row matches the owner, the organization and the account type. The row
   * mapper ignores the columns and yields "1", so only the presence of a first row matters.
   */
  def exists(user: User, organization: Organization, accountType: AccountType): Boolean =
  {
    // The index hint must name the index declared on the entity below, over owner_id and
    // organization_id.
    val sql = "select id from accounts use index (index_accounts_on_owner_id_and_organization_id) where owner_id = ? and organization_id = ? and type = ?"

    // The arguments bind in order to the three placeholders, and entityType is compared against
    // the discriminator string stored in type.
    Querulous.select[String](sql, user.id, organization.id, accountType.entityType)(row => "1").headOption.isDefined
  }
}

// ------------------------------------------------------------------------------

@Entity
@DiscriminatorValue("Account")
@Table(name = "accounts")
@org.hibernate.annotations.Table(appliesTo = "accounts", indexes = Array(new org.hibernate.annotations.Index(name = "index_accounts_on_owner_id_and_organization_id", columnNames = Array("owner_id", "organization_id"))))
/**
 * All subclasses are stored in this same table, and each row's type column holds its
 * discriminator, which is "Account" for this base class.
 */
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType=DiscriminatorType.STRING)
class Account extends LObjectExtended with AccountSource
{
  /**
   * Converted to and from the column by a custom Hibernate type, and null until set.
   */
  @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "olap_dirty_since")
  @BeanProperty
  var olapDirtySince: DateTime = null

  //------------------------------------------------------------

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "billing_detail_id")
  @BeanProperty
  var billingDetail: BillingDetail = null

  //------------------------------------------------------------

  // We want all accounts to be able to belong to different types of owners. We'll use some hibernate magic
  // to make this work. This belongsTo is actually polymorphic and this is how it is done in hibernate.

  @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name="owner_id"), new Column(name="owner_type")))
  /**
   * The Polymorph is read from and written to two columns, owner_id and owner_type, and it also
   * fulfils AccountSource's owner.
   */
  @BeanProperty
  var owner: Polymorph = null

  /**
   * Lazily fetched, so it is loaded only on first access, which needs an open session.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="organization_id")
  @BeanProperty
  var organization: Organization = null

  /**
   * Lazily fetched, like organization.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "plan_id")
  @BeanProperty
  var plan:Plan = null

  //------------------------------------------------------------

  @Column(name = "debit_count")
  @BeanProperty
  var debitCount: Long = 0

  //------------------------------------------------------------

  @Version
  @Column(name = "lock_version")
  @BeanProperty
  var lockVersion: Long = 0
}
