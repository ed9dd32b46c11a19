package com.meltatia.model.accounting_user.accessor

import com.meltatia.model.user.accessor.BaseUserFinders
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.account.{BuyOrganizationAccount, DefaultAccountSource}
import com.meltatia.model.enums.OrganizationAccountType
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.account.SellOrganizationAccount
import com.meltatia.model.account.AccountSource

// Provides a bunch of high level queries for finding things.
trait AccountingUserFinders extends BaseUserFinders {

  def accountingUser:AccountingUser
  /**
   * Exposes the accounting user as the base user, so the BaseUserFinders queries run against the
   * same record.
   */
  def baseUser:AccountingUser = accountingUser

  def cashAccountSource:AccountSource = fetchAccountSource(OrganizationAccountType.cash)
  def debtAccountSource:AccountSource = fetchAccountSource(OrganizationAccountType.debt)

  protected def fetchAccountSource(accountType:OrganizationAccountType):AccountSource = {
    // Uses .head, so a user with no account of this type throws NoSuchElementException. If several
    // rows match, whichever row comes first is used, because the query has no ORDER BY.
    Querulous.select("select id from trans_pod_accounts where owner_id = ? and type = ?",
      accountingUser.getId,
      accountType.entityType) { row =>
      val id = row.getString(1)
      val polyType = accountType.getPolymorphObjectType
      new DefaultAccountSource(id, polyType)
    }.head
  }

  // Returns the AccountSource for the Accounting User's Sell Account for the given organization.
  def sellAccountSource(organizationId:String):AccountSource = fetchAccountSourceForOrganization(OrganizationAccountType.sell, organizationId)
  // Returns the AccountSource for the Accounting User's Buy Account for the given organization.
  def buyAccountSource(organizationId:String):AccountSource = fetchAccountSourceForOrganization(OrganizationAccountType.buy, organizationId)
  def writeOffAccountSource:AccountSource = fetchAccountSource(OrganizationAccountType.writeOff)
  def writeOnAccountSource:AccountSource = fetchAccountSource(OrganizationAccountType.writeOn)

  protected def fetchAccountSourceForOrganization(accountType:OrganizationAccountType, organizationId:String):AccountSource = {
    val sql = """SELECT id FROM trans_pod_accounts WHERE owner_id = ? AND organization_id = ? AND type = ?"""
    // Same lookup as fetchAccountSource, narrowed to one organization. It also throws when no row
    // matches, and takes the first row when several match.
    Querulous.select(sql, accountingUser.id, organizationId, accountType.entityType){ row =>
      val id = row.getString(1)
      val polyType = accountType.getPolymorphObjectType
      new DefaultAccountSource(id, polyType)
    }.head
  }


  // Returns the Buy Account for the Accounting User for the given organization.
  def buyAccount(organizationId:String):BuyOrganizationAccount = {
    // Option.get throws NoSuchElementException when the user has no buy account for this
    // organization.
    BuyOrganizationAccount.findByProperty("owner.objectId" -> accountingUser.getId, "organization.id" -> organizationId).get
  }

  // Returns the Sell Account for the Accounting User for the given organization.
  def sellAccount(organizationId:String):SellOrganizationAccount = {
    // Throws NoSuchElementException when no sell account exists for this organization.
    SellOrganizationAccount.findByProperty("owner.objectId" -> accountingUser.getId, "organization.id" -> organizationId).get
  }

  def accountsId:List[String] =
  {
    val sql = "SELECT id FROM trans_pod_accounts WHERE owner_id = ?"
    // Returns an empty list, not an error, when the user owns no accounts.
    Querulous.select(sql, accountingUser.id){row => row.getString(1)  }.toList
  }
}
