/*
 * Defines the persisted accounting user and a companion that looks up the plan users by unique
 * name and lends any AccountingUser trade, finder, order and balance behavior through implicit
 * conversions. Every instance shares one in-memory cash account and reports a fixed maximal cash
 * balance.
 */
package com.meltatia.model.accounting_user

import scala.beans.BeanProperty
import org.hibernate.annotations.{Type => HibernateType}
import javax.persistence._
import org.joda.time.DateTime
import com.meltatia.util.Money
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.user.BaseUser
import com.meltatia.model.user.behavior.PiaOrderManagement
import com.meltatia.model.account.CashAccount
import com.meltatia.action.ActionProxyFactory

object AccountingUser extends Crud[AccountingUser]
    with ActionProxyFactory
{
  import com.meltatia.model.accounting_user.behavior.AccountingUserTradeManagement
  import com.meltatia.model.accounting_user.accessor.{
    AccountingUserFinders,
    AccountingUserBalances
  }

  /**
   * These names are matched against the unique_name column by the plan lookups below.
   */
  val UNIQUE_PLAN_FEES       = "plan_fees"
  val UNIQUE_PLAN_DISCOUNTS  = "plan_discounts"
  val UNIQUE_PLAN_INVESTMENT = "plan_investment"
  val UNIQUE_PLAN_HOLDING = "plan_holding"

  /**
   * Each call runs a fresh query and unwraps the result with get, so it relies on a row with that
   * unique name existing.
   */
  def  planFees      = findByProperty("uniqueName" -> UNIQUE_PLAN_FEES).get
  def  planDiscounts = findByProperty("uniqueName" -> UNIQUE_PLAN_DISCOUNTS).get
  def  planHolding   = findByProperty("uniqueName" -> UNIQUE_PLAN_HOLDING).get
  def  planInvestment= findByProperty("uniqueName" -> UNIQUE_PLAN_INVESTMENT).get
  
  /**
   * Each conversion builds a new behavior object around the target and passes it through proxy, so
   * those methods can be called directly on an AccountingUser.
   */
  implicit def object2editor(target: AccountingUser): AccountingUserTradeManagement =
    proxy { new AccountingUserTradeManagement { def accountingUser = target } }
    
  implicit def object2finder(target: AccountingUser): AccountingUserFinders =
    proxy{ new AccountingUserFinders {def accountingUser = target}}
  
  implicit def object2manager(target: AccountingUser): PiaOrderManagement =
    proxy{ new PiaOrderManagement{def user = target}}  

  implicit def object2balances(target: AccountingUser): AccountingUserBalances =
    proxy { new AccountingUserBalances {def accountingUser = target}}
  
  // shared, never-persisted cash account used by every accounting user
  val infiniteCashAccount = new CashAccount
}

/**
 * All subclasses share the accounting_users table and are told apart by the type column, where
 * this class stores "AccountingUser".
 */
@Entity
@Table( name="accounting_users")
@Inheritance( strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn( name="type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue( "AccountingUser")
class AccountingUser
  extends LObjectExtended
      with BaseUser
{
  import AccountingUser.infiniteCashAccount

  @BeanProperty
  @Column( name="unique_name")
  var uniqueName: String = _

  @BeanProperty
  @Column( name="block_id")
  var blockId    : Int = _

  /**
   * The named Hibernate type maps the Joda DateTime to and from the column.
   */
  @BeanProperty
  @HibernateType( `type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column( name= "olap_dirty_at")
  var olapDirtyAt:DateTime = _

  /**
   * Every accounting user returns the same companion object, so cash postings from all of them
   * meet in one account.
   */
  def cashAccount: CashAccount = infiniteCashAccount

  // accounting users are treated as having effectively unlimited cash
  def availableCashBalance: Money = Money( Int.MaxValue)
}
