/*
 * Finds the records owned by the user that the implementer supplies as baseUser. Each query
 * filters on owner.objectId, or on user_id in raw SQL, equal to baseUser.id. Simple finders return
 * the Java list from findAllByProperty. The invoice finders build Hibernate criteria sorted by
 * createdAt and then id, and convert the result to a Scala List. findInvoiceLineItemsByCriteria
 * reuses findInvoicesByCriteria, and transactionsUnpaired gathers transaction ids in SQL before
 * loading the entities.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.account.Account
import com.meltatia.model.ach.FundRequest
import com.meltatia.model.enums._
import com.meltatia.model.invoice._
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.unsorted.Transaction
import com.meltatia.model.user.BaseUser

import org.hibernate.Criteria
import org.hibernate.criterion.{Order, Restrictions}

import scala.collection.JavaConversions._

trait BaseUserFinders {
  /**
   * The user these finders operate on.
   */
  def baseUser: BaseUser

  def findBuyOrders: java.util.List[BuyOrder] = {
    BuyOrder.findAllByProperty("owner.objectId" -> baseUser.id)
  }

  def findSellOrders(): java.util.List[SellOrder] = {
    SellOrder.findAllByProperty("owner.objectId" -> baseUser.id)
  }

  /**
   * FundRequest is filtered through a sub-criteria on its invoice association, so the owner
   * restriction applies to the invoice's owner while the list still holds FundRequest rows.
   */
  def findFundRequests: List[FundRequest] = {
    FundRequest.criteria().createCriteria("invoice").
      add(Restrictions.eq("owner.objectId", baseUser.id)).
      list.toList.asInstanceOf[List[FundRequest]]
  }

  def findCashDepositOrders(): java.util.List[CashDepositOrder] = {
    CashDepositOrder.findAllByProperty("owner.objectId" -> baseUser.id)
  }

  def findCashWithdrawalOrders(): java.util.List[CashWithdrawalOrder] = {
    CashWithdrawalOrder.findAllByProperty("owner.objectId" -> baseUser.id)
  }

  /**
   * Find all Invoices associated with user, ordered by creation time.
   */
  def findInvoices(
    searchCriteria: InvoiceSearchCriteria = new InvoiceSearchCriteria()
  ): List[Invoice] = {
    // Start with all invoices owned by user...
    val criteria = Invoice.criteria().add(Restrictions.eq("owner.objectId", baseUser.id))
    // The organization restriction is added only when organizationId is Some, so the default
    // search returns every invoice the user owns.
    searchCriteria.organizationId.foreach(id => criteria.add(Restrictions.eq("organization.id", id)))

    // Order by created_at, tie break with id
    criteria.addOrder(Order.asc("createdAt"))
    // Sorting by id as well gives invoices with equal createdAt a stable order.
    criteria.addOrder(Order.asc("id"))

    criteria.list.toList.asInstanceOf[List[Invoice]]
  }

  /**
   * A caller-supplied Criteria receives the owner restriction and both orders, so any restrictions
   * the caller set on it are kept and narrowed further.
   */
  def findInvoicesByCriteria(searchCriteria: Option[Criteria] = None): List[Invoice] = {
    // Start with all invoices owned by user...
    val criteria = searchCriteria.getOrElse(Invoice.criteria())
      .add(Restrictions.eq("owner.objectId", baseUser.id))

    // Order by created_at, tie break with id
    criteria.addOrder(Order.asc("createdAt"))
    criteria.addOrder(Order.asc("id"))

    criteria.list.toList.asInstanceOf[List[Invoice]]
  }

  def findInvoiceLineItemsByCriteria(searchCriteria: Option[Criteria] = None): List[InvoiceLineItem] = {
    val invoices = findInvoicesByCriteria(searchCriteria)
    // Line items are concatenated invoice by invoice, following the createdAt-then-id order.
    invoices.flatMap(invoice => invoice.lineItems)
  }

  def findInvoicesByState(state: InvoiceState): java.util.List[Invoice] = {
    // An invoice must match both the state and the owner.
    Invoice.findAllByProperty("state" -> state, "owner.objectId" -> baseUser.id)
  }

  /**
   * Get this user's accounts.
   */
  def accounts: java.util.List[Account] = {
    return Account.findAllByProperty("owner.objectId" -> baseUser.id)
  }

  def transactionsUnpaired: List[Transaction] = {
    // The query returns ids of transactions not soft-deleted whose creator is a line item or a
    // fund request on one of the user's invoices; UNION merges the two sets and drops duplicate
    // ids.
    val sql = """
        SELECT id
        FROM transactions
        WHERE creator_type = 'InvoiceLineItem'
          AND creator_id in (
            SELECT id
            FROM invoice_line_items
            WHERE invoice_id in (
              SELECT id FROM invoices WHERE user_id = ?
            )
          )
          AND deleted_at IS NULL

        UNION

        SELECT id
        FROM transactions
        WHERE creator_type = 'FundRequest'
          AND creator_id in (
            SELECT id
            FROM fund_requests
            WHERE invoice_id in (
              SELECT id FROM invoices WHERE user_id = ?
            )
          )
          AND deleted_at IS NULL
        """
    // The user id is bound twice, once for each placeholder in the order they appear, and column 1
    // is the selected id.
    val txIds = Querulous.select(sql, baseUser.id, baseUser.id) { row =>
      row.getString(1)
    }

    Transaction.find(txIds.toList)
  }
}
