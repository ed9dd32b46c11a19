/*
 * Pairs a funding account with a cash account and throws RuntimeException unless the funding
 * account's entityType is BankAccount or CreditCardAccount.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.account.{CreditCardAccount, BankAccount, CashAccount, Account}

case class InitialAccounts(fundAccount: Account, cashAccount: CashAccount) {
  if (!List(classOf[BankAccount], classOf[CreditCardAccount]).contains(fundAccount.entityType))
    throw new RuntimeException("%s is not a valid funding account".format(fundAccount.entityType))
}
