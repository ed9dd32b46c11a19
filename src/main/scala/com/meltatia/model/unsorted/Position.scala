/*
 * Holds one account's money and share amounts, renders them as report text and a column format,
 * and sums positions of the same account.
 */
package com.meltatia.model.unsorted

import com.meltatia.util.{Shares, Money}

case class Position(account: String, amount: Money, shares: Shares){

  def toSummary: String = {
    if(amount.amount == 0  && shares == 0){
      ""
    } else {
      if(amount.amount == 0){
        "%s shares".format(shares);
      } else if (shares == 0){
        amount.toString;
      } else {
        "%s / %s".format(amount.toString, shares);
      }
    }
  }

  /**
   * Column width is the larger of the account name length plus two and 25; for example, a
   * 30-character name gives "%32.32s".
   */
  def pattern = {
    val lengths : List[Int] = List(account.length + 2,  25);
    "%%%s.%ss".format(lengths.max, lengths.max);
  }

  def +(that: Position): Position = {
    if(this.account == that.account)
      Position(this.account, amount + that.amount, shares + that.shares)
    else
      throw new RuntimeException("cannot add positions that reference different accounts")
  }
}
