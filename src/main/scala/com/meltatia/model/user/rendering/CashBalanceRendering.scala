/*
 * Builds a user's cash-account ledger for display, alongside the user's available cash balance.
 * cashHistory runs one SQL query that joins invoices to fund requests, transactions and accounts.
 * It keeps only CashAccount rows for this user whose invoice state is not in EXCLUDED_STATES,
 * newest placement first. Each row becomes an intermediate record, which is then turned into a
 * CashHistory. That CashHistory has a localized description, a deposit or a withdrawal (the other
 * is zero) and a pending flag.
 */
package com.meltatia.model.user.rendering

import org.joda.time.DateTime
import com.meltatia.util.{TimeSource, Money, DimensionlessValue}
import com.meltatia.model.user.NormalUser
import com.meltatia.model.enums.InvoiceState
import com.meltatia.i18n.Bundle
import com.meltatia.model.querulous.Querulous

trait CashBalanceRendering {
  /**
   * Supplied by the mixing class; both the balance and the query's user id come from it.
   */
  def user: NormalUser

  /**
   * Invoice states whose rows are dropped from the history, stored as strings so they can be bound
   * as a query parameter against the state column.
   */
  val EXCLUDED_STATES = List(
    InvoiceState.canceled,
    InvoiceState.rejected,
    InvoiceState.withdrawn,
    InvoiceState.failed_to_confirm,
    InvoiceState.discarded,
    InvoiceState.released).map(_.toString)

  def availableCashBalance: Money = user.balances().availableCashBalance

  def cashHistory: List[CashHistory] = {
    // Holds one query row after nulls are converted: orderTotalAmount is None when the invoice
    // total is null, and isPending is true when the transaction has no effective time.
    case class CashAccountTransactionHistory(orderType: String, orderState: String, orderTotalAmount: Option[Money], offerType: String, placedAt: DateTime, organization: String, isCredit: Boolean, fundRequestType: String, amount: Money, isPending: Boolean)

    val query =
      """ SELECT
                      i.type AS InvoiceType,
                      i.state as InvoiceState,
                      i.total_dollar_amount as InvoiceTotalAmount,
                      of.type AS OfferType,
                      i.customer_placed_at AS PlacedAt,
                      o. NAME AS Organization,
                      f.debit_or_credit AS DebitOrCredit,
                      f.type AS FundRequestType,
                      f.dollar_amount AS Amount,
                      t.effective_time AS EffectiveTime
                    FROM
                      invoices AS i
                    LEFT OUTER JOIN organizations AS o ON (i.organization_id = o.id)
                    LEFT OUTER JOIN offers AS of ON (i.offer_id = of.id)
                    JOIN fund_requests AS f ON (i.id = f.invoice_id)
                    JOIN transactions AS t ON (f.id = t.creator_id)
                    JOIN accounts AS a ON (t.account_id = a.id)
                    WHERE
                      a.type = 'CashAccount'
                    AND NOT i.state IN (?)
                    AND i.user_id = ?
                    ORDER BY
                      PlacedAt DESC"""

    // Binds the excluded states and the user id to the two placeholders in that order; each result
    // row is mapped to the local record.
    val cashHistory: List[CashAccountTransactionHistory] = Querulous.select(query, EXCLUDED_STATES.map(_.toString), user.id)(row => {

      val orderType = row.getString("InvoiceType")
      val orderState = row.getString("InvoiceState")
      val orderTotalAmount: Option[Money] = Option(row.getBigDecimal("InvoiceTotalAmount")).map(decimal => Money(DimensionlessValue.jbigDecimal2dimensionless(decimal)))

      val offerType = row.getString("OfferType")
      val placedAt = TimeSource.newDateTimeFromJdbc(row.getTimestamp("PlacedAt"))
      val organization = row.getString("Organization")

      // Any value other than exactly credit, including null, counts as a debit.
      val isCredit = row.getString("DebitOrCredit") == "credit"
      val fundRequestType = row.getString("FundRequestType")
      val amount = Money(DimensionlessValue.jbigDecimal2dimensionless(row.getBigDecimal("Amount")))
      val isPending = row.getTimestamp("EffectiveTime") == null

      CashAccountTransactionHistory(orderType, orderState, orderTotalAmount, offerType, placedAt, organization, isCredit, fundRequestType, amount, isPending)
    }).toList

    cashHistory.map { history =>
      val date = history.placedAt
      // The description depends on the order type, then on the fund request type or offer type,
      // with the organization name as the bundle parameter. An unrecognised order type yields
      // literal Unknown text instead of failing.
      val description = history.orderType match {
        case "CashDepositOrder" =>
          history.offerType match {
            case "IpoOffer" => Bundle("order.description.ipo.deposit", history.organization)
            case _ => DESC_DEPOSIT
          }
        case "IpoReservationOrder" => Bundle("order.description.ipo.reservation", history.organization)
        case "BuyOrder" =>
          history.fundRequestType match {
            case "AchFundRequest" =>
              history.offerType match {
                case "IpoOffer" => Bundle("order.description.ipo.additional.deposit", history.organization)
                case _ => Bundle("order.description.csop.additional.deposit", history.organization)
              }
            case "CashAccountFundRequest" =>
              history.offerType match {
                case "IpoOffer" => Bundle("order.description.ipo.purchase", history.organization)
                case _ => Bundle("order.description.csop.purchase", history.organization)
              }
          }
        case "CashWithdrawalOrder" =>
          DESC_WITHDRAWAL
        case "SellOrder" =>
          Bundle("order.description.sell", history.organization)
        case x => "Unknown: %s" format (x)
      }

      // An ACH fund request's stored direction is inverted, while a cash-account fund request is
      // taken as stored. For example, a CashAccountFundRequest debit of 50 gives withdrawal 50 and
      // deposit 0, whereas an AchFundRequest marked debit becomes a deposit. Any other fund
      // request type throws, so the whole history fails.
      val isCredit = history.fundRequestType match {
        case "AchFundRequest" => !history.isCredit
        case "CashAccountFundRequest" => history.isCredit
        case x => throw new Exception("Unknown fund request type: %s" format (x))
      }

      // For a reservation, the withdrawn figure is the invoice total rather than the fund request
      // amount, and reading it requires that total to be non-null.
      val withdrawal = if (isCredit) Money.int2money(0) else {
        (history.orderType) match {
          case "IpoReservationOrder" => history.orderTotalAmount.get
          case _ => history.amount
        }
      }

      val deposit = if (isCredit) history.amount else Money.int2money(0)

      // Reservations always show as pending; orders other than reservations and withdrawals follow
      // whether their transaction has an effective time.
      val isPending = history.orderType match {
        case "IpoReservationOrder" => true
        // withdrawals count as pending until their invoice is completed
        case "CashWithdrawalOrder" => history.orderState != InvoiceState.completed.toString
        case _ => history.isPending
      }

      CashHistory(date, description, deposit, withdrawal, isPending)
    }
  }

  /**
   * Looked up once when the trait is initialized and reused for every plain deposit and withdrawal
   * row.
   */
  val DESC_DEPOSIT = Bundle("order.description.cash.deposit")
  val DESC_WITHDRAWAL = Bundle("order.description.cash.withdrawal")
}
