package com.meltatia.model.organization.accessor

import com.meltatia.model.organization.Organization
import com.meltatia.model.unsorted.{TransactionPair, Transaction, StockQuote}
import org.hibernate.criterion.Restrictions
import collection.JavaConversions._
import com.meltatia.model.account.{DefaultAccountSource, AccountSource, TreasuryOrganizationAccount, BuyOrganizationAccount}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.enums.{OrganizationAccountType}
import com.meltatia.cache.quote.CachedQuote
import com.meltatia.util.{Shares, Money, Price, DimensionlessValue}
import DimensionlessValue._

trait OrganizationFinders {
  protected def organization: Organization

  /**
   * Get the latest stock quote
   */
  def latestStockQuote: Option[CachedQuote] = {
    // A quote with no value is reported at price 0 rather than dropped, so callers see a zero
    // price instead of no quote.
    StockQuote.findByProperty(("organization.id", organization.id), ("latest", true)).map { quote =>
      new CachedQuote(quote.ticker, quote.value.getOrElse(new Price(0)), quote.pricedAt, Some(quote.id))
    }
  }

  /**
   * Returns the account source which is used to buy this organization's stock.
   */
  def buyAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.buy)
  }

  /**
   * Returns the account source which is used when users sell their stock.
   */
  def sellAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.sell)
  }

  /**
   * Returns the account source which is used when the organization sells their stock.
   */
  def treasuryAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.treasury)
  }

  /**
   * Returns the account source which is used to hold brokerage buy orders.
   */
  def brokerageBuyAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.brokerageBuy)
  }

  /**
   * Returns the account source which is used to hold brokerage sell orders.
   */
  def brokerageSellAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.brokerageSell)
  }

  /**
   * Returns the account source which is used to hold dealer buy orders.
   */
  def dealerBuyAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.dealerBuy)
  }

  /**
   * Returns the account source which is used to hold dealer sell orders.
   */
  def dealerSellAccountSource: AccountSource = {
    fetchAccountSource(OrganizationAccountType.dealerSell)
  }

  /**
   * Takes the first account row of this type owned by the organization. It fails when no row
   * exists, and extra matches are ignored.
   */
  protected def fetchAccountSource(accountType: OrganizationAccountType): AccountSource = {
    Querulous.select("select id from trans_pod_accounts where organization_id = ? and type = ? and owner_type = ?",
      organization.id, accountType.entityType, classOf[Organization].getSimpleName) { row =>
      val id = row.getString(1)
      new DefaultAccountSource(id, accountType.getPolymorphObjectType)
    }.head
  }

  /**
   * Returns the organization's buy account.
   */
  def buyAccount = {
    // Throws if the organization has no buy account; treasuryAccount behaves the same way.
    BuyOrganizationAccount.findByProperty(("organization.id", organization.id), ("owner.objectType", classOf[Organization].getSimpleName)).get
  }

  /**
   * Returns the organization's treasury account.
   */
  def treasuryAccount = {
    TreasuryOrganizationAccount.findByProperty(("organization.id", organization.id), ("owner.objectType", classOf[Organization].getSimpleName)).get
  }

  /**
   * Groups non-deleted transactions by pairId and turns each group into a debit/credit pair. Pair
   * order follows HashMap iteration and is not stable.
   */
  def transactions: List[TransactionPair] = {
    val transactions = Transaction.filterDeletedTxCriteria
      .add(Restrictions.eq("organization.id", organization.id)).list.toList.asInstanceOf[List[Transaction]]
    val pairs: java.util.Map[String, List[Transaction]] = new java.util.HashMap[String, List[Transaction]]()
    for (transaction <- transactions) {
      if (pairs.containsKey(transaction.pairId))
        pairs.put(transaction.pairId, transaction :: pairs.get(transaction.pairId))
      else
        pairs.put(transaction.pairId, List(transaction))
    }

    pairs.values.map {
      pair =>
        // The debit is the leg with a negative dollar amount, or else the one with negative
        // shares. A group with neither fails on head.
        val debit = pair.filter(_.dollarAmount.getOrElse(Money.zero) < 0).headOption.getOrElse(pair.filter(_.shareAmount.getOrElse(new Shares(0)) < 0).head)
        // A single-leg group fails here. With more than two legs, only the first non-debit leg is
        // kept.
        val credit = pair.filter(_ != debit).head
        TransactionPair(debit, credit)
    }.toList
  }

  /**
   * Returns the brand id, the uuid of the organization's page set.
   * @return the brand id.
   */
  def brandId: String = {
    organization.pageSet.uuid
  }

}
