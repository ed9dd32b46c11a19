/*
 * Keeps an immutable, account-sorted list of positions, merging each added position into the entry
 * for its account or inserting it as a new account.
 */
package com.meltatia.model.unsorted

case class BalanceSheetSummary(val positions: List[Position] = Nil){
  def +(position: Position): BalanceSheetSummary = {
    var found = false
    var newPositions = positions.map(p => {
      if(p.account == position.account){
        found = true
        p + position;
      } else p
    });

    // No entry had this account, so it is added; the sort below places it.
    if(!found) newPositions = position :: positions

    //sort
    newPositions = newPositions.sortWith((a,b) => a.account.compareTo(b.account) < 0)

    return BalanceSheetSummary(newPositions)
  }

  def +(pair: TransactionPair): BalanceSheetSummary = this.+(pair.credit).+(pair.debit)
}
