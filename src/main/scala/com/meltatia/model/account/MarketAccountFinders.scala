package com.meltatia.model.account

import com.meltatia.model.enums.OrganizationAccountType

trait MarketAccountFinders {
  /** convenience method for getting the singleton market account */
  def findMarketAccount(): MarketAccount = {
    // Takes the first row found. No row throws RuntimeException, and any extra rows are ignored
    // without error.
    MarketAccount.findAllByProperty().toList.headOption.getOrElse(throw new RuntimeException("Failed to find singleton MarketAccount"))
  }

  /** Get an AccountSource object for the Market Account */
  def marketAccountSource(): AccountSource = {
    val marketAccount = findMarketAccount()
    DefaultAccountSource(marketAccount.id, OrganizationAccountType.market.getPolymorphObjectType)
  }
}

object MarketAccountFinders extends MarketAccountFinders
