/*
 * Exposes the debt balance from the user's balances to any class that supplies a user.
 */
package com.meltatia.model.user.rendering

import com.meltatia.model.user.NormalUser
import com.meltatia.util.Money

trait DebtBalanceRendering {
  def user: NormalUser

  // ------------ Debt Balance ------------

  def debtBalance: Money = user.balances().debtBalance
}
