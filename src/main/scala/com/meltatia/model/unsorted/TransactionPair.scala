/*
 * Groups raw transactions by pairId into debit/credit pairs and formats them as fixed-width text
 * reports. Pairs are folded into a sorted per-account summary. That summary's accounts become the
 * balance sheet's columns, with one row per pair and a totals row. A second report lists each
 * pair's debit and credit sides. Display names come from the simple class names of the linked
 * entities.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.invoice.TransactionSource
import com.meltatia.util.{Shares, Money}
import java.util

object TransactionPair {

  def toBalanceSheetSummary(pairs: Seq[TransactionPair]): BalanceSheetSummary = {
    var balanceSheet = BalanceSheetSummary()
    pairs.foreach(pair => {
      balanceSheet = balanceSheet + pair
    })

    balanceSheet
  }

  def toBalanceSheet(pairs: Seq[TransactionPair]): String = {
    val summary = toBalanceSheetSummary(pairs);
    // One column per summary account; header, rows and totals share this one pattern, so they line
    // up.
    val pattern : String = "%25.25s %25.25s " + summary.positions.map(p => p.pattern).mkString(" ") + "\n";
    val padding = "---------------------------------------------"
    val headers = "Invoice" :: "Creator" :: summary.positions.map(position => position.account);

    // Rows are ordered by creator, then by invoice name.
    val sortedPairs = pairs.sortWith((a, b) => {
      val diff = a.creator.compareTo(b.creator);
      if (diff == 0)
        a.invoice.compareTo(b.invoice) < 0
      else
        diff < 0
    })

    val builder = new StringBuilder(1024)
    builder.append(pattern.format(headers: _*))
    builder.append(pattern.format(headers.map(header => padding): _*))

    sortedPairs.foreach(pair => {
      // A pair touches at most two accounts, so its other columns render blank.
      val params = pair.invoice :: pair.creator :: summary.positions.map(position => position.account).map(account => pair.toSummary(account))
      builder.append(pattern.format(params: _*))
    })

    builder.append(pattern.format(headers.map(header => padding): _*))
    // Totals follow the summary's account order, which matches the headers.
    builder.append(pattern.format("" :: "Totals:" :: summary.positions.map(p => p.toSummary): _*))
    builder.toString
  }

  def makePairs(transactions: List[Transaction]): List[TransactionPair] = {
    // Prepending makes each group's list the reverse of arrival order.
    var pairs = new util.HashMap[Any, List[Transaction]]
    transactions.foreach(transaction => {
      if(pairs.containsKey(transaction.pairId)){
        pairs.put(transaction.pairId, transaction :: pairs.get(transaction.pairId))
      } else {
        pairs.put(transaction.pairId, List(transaction))
      }
    })

    import scala.collection.JavaConversions.collectionAsScalaIterable
    pairs.values().map(pair => {
      // The debit is the first transaction with a negative dollar amount, else one with negative
      // shares, else the head, which is the last one seen for that pairId.
      val debit: Transaction = pair.filter(tx => tx.dollarAmount.getOrElse(Money.zero) < 0).headOption.getOrElse(
      pair.filter(tx => tx.shareAmount.getOrElse(Shares(0)) < 0).headOption.getOrElse(pair.head))
      // The credit is the first other transaction; a group of one has none, and head throws.
      val credit = pair.filter(tx => tx != debit).head

      TransactionPair(debit, credit)
    }).toList
  }

  def toSummary(pairs: Seq[TransactionPair]): String = {
    val builder = new StringBuilder(256);
    // Each field is truncated to its width, so names over 25 characters are cut.
    val pattern = "%25.25s %25.25s %16.16s %16.16s %25.25s %16.16s %16.16s\n";
    val padding = "---------------------------------------------";
    builder.append(pattern.format("Creator", "Debit Account", "Debit Amount", "Debit Shares", "Credit Account", "Credit Amount", "Credit Shares"));
    builder.append(pattern.format(padding, padding, padding, padding, padding, padding, padding));

    // Ordered by debit account name only.
    pairs.sortWith((a, b) => {
      a.debit.account.compareTo(b.debit.account) < 0
    }).foreach(pair => {
      builder.append(pattern.format(pair.creator, pair.debit.account, pair.debit.amount, pair.debit.shares, pair.credit.account, pair.credit.amount, pair.credit.shares));
    })

    builder.toString
  }

  def apply(debitTx: Transaction, creditTx: Transaction): TransactionPair ={

    // The cast requires the creator to be a TransactionSource, whose originator's class name
    // becomes the invoice column.
    val creatorObject = debitTx.creator.toLObject
    val invoice = creatorObject.asInstanceOf[TransactionSource].txOriginator.entityType.getSimpleName
    val creator = creatorObject.entityType.getSimpleName
    // Missing amounts default to zero, so a position with neither amount renders as an empty cell.
    val debit = Position(debitTx.account.toLObject.entityType.getSimpleName, debitTx.dollarAmount.getOrElse(Money.zero), debitTx.shareAmount.getOrElse(Shares(0)))
    val credit = Position(creditTx.account.toLObject.entityType.getSimpleName, creditTx.dollarAmount.getOrElse(Money.zero), creditTx.shareAmount.getOrElse(Shares(0)))

    new TransactionPair(invoice, creator, debit, credit)
  }
}

case class TransactionPair(invoice: String, creator: String, debit: Position, credit: Position){
  def toSummary(account: String): String = {
    // Debit is checked first, so if both sides use the same account only the debit is shown.
    if(debit.account == account)
      debit.toSummary
    else if(credit.account == account)
      credit.toSummary
    else
      ""
  }
}
