/*
 * Builds the data for one month's statement: deposit and cash balances, share balances per
 * organization, and activity rows made from invoice line items. MonthlyStatement works out its
 * date window and totals lazily from its fields. StatementActivity.apply turns each
 * InvoiceLineItem into a row, and share balances combine with +.
 */
package com.meltatia.model.user.rendering

import org.joda.time.DateTime
import com.meltatia.util._
import com.meltatia.model.invoice.InvoiceLineItem

/**
 * Statement Rendering Structures
 *
 */
case class MonthlyStatement(
    totalAvailableCash: Money ,
    yearMonth: YearMonth ,
    depositBalance : StatementCashBalance,
    cashBalance: Option[ StatementCashBalance ],
    sharesBalance : List[ StatementSharesBalance],
    activity: List[ StatementActivity ]) {
  lazy val statementBegin : DateTime = yearMonth.toDateTime
  /**
   * The end is the last millisecond of the final day of statementBegin's month, so the window
   * covers the whole month.
   */
  lazy val statementEnd : DateTime = statementBegin.dayOfMonth().withMaximumValue().withTime(23,59,59,999)
  /**
   * Adds available cash to share value; the deposit balance is not included.
   */
  lazy val totalAccountValue : Money = totalAvailableCash + totalValueShares
  /**
   * Sums the share values; a statement with no share balances has a share value of zero.
   */
  lazy val totalValueShares = sharesBalance.map ( sb => sb.shareValue ).foldLeft[Money] (new Money(0)) (_+_)
}

case class StatementActivity(
   date: DateTime,
   orgName: Option[String],
   action: String,
   isPending: Boolean,
   amount: Money,
   price: Option[Price],
   shares: Option[Shares]
)
{
}

object StatementActivity{
  def apply(iline: InvoiceLineItem) ={
    // only positive share amounts count as shares
    val shares =  if ( iline.shareAmount.isDefined &&  iline.shareAmount.get > new Shares(0) )
      iline.shareAmount
      else
        None
    // The price is only worked out when shares are positive, so it never divides by zero; a
    // missing amount gives price 0 / shares.
    val price: Option[Price] = if ( shares.isDefined )
      Some ( iline.amount.getOrElse(new Money(0)) / shares.get )
    else
      None

    // A null execution time marks the invoice as pending.
    val isPending = iline.invoice.executedAt == null

    // Option(...) turns a null organization into a None name.
    new StatementActivity( iline.invoice.customerPlacedAt, Option(iline.organization).map(_.name) , iline.invoice.invoiceAction, isPending ,
      iline.amount.getOrElse(new Money (0) ) , price , shares)
  }

}

case class StatementCashBalance( initialCashBalance: Money, finalCashBalance: Money ) {
  /**
   * The change is final minus initial: going from 100 to 70 gives -30.
   */
  val change = finalCashBalance - initialCashBalance

}

case class StatementSharesBalance( organizationId: String, price: Option[Price], shareAmount: Shares, shareValue: Money ) {
  /**
   * Keeps this side's organizationId and price and drops the right-hand ones; only the amounts and
   * values are summed.
   */
  def + (  that: StatementSharesBalance) = StatementSharesBalance( this.organizationId, this.price, this.shareAmount + that.shareAmount ,
    this.shareValue + that.shareValue )
}
