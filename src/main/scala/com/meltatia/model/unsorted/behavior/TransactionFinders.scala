package com.meltatia.model.unsorted.behavior

import com.meltatia.model.unsorted.Transaction
import com.meltatia.model.user.BaseUser

trait TransactionFinders {

  /**
   * transaction comes from elsewhere
   */
  def transaction : Transaction
  /**
   * Determines whether an object is accessible by a user.  This relies on the account to determine access,
   * so the transaction's account must be populated before this method can return the correct result.
   * @param user the test user.
   * @return true if the transaction's account is one of the user's accounts.
   */
  def isAccountableTo( user : BaseUser ) : Boolean = {
    // Access is decided by account objectId alone, so a user whose accountIds is empty is never
    // accountable to any transaction.
    user.sharedBehaviors.accountIds.contains( transaction.account.objectId )
  }
}
