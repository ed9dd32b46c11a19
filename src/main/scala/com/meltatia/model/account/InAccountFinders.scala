/*
 * Finds the InAccount and wraps its id with the market polymorph type into a DefaultAccountSource.
 */
package com.meltatia.model.account

import com.meltatia.model.enums.OrganizationAccountType

trait InAccountFinders {
  /**
   * Takes the first row found; throws RuntimeException when none exist, ignores any extras.
   */
  def findInAccount() : InAccount = {
    InAccount.findAllByProperty().toList.headOption.getOrElse(throw new RuntimeException("Failed to find singleton InAccount"))
  }
  def inAccountSource() : AccountSource = {
    val inAccount = findInAccount
    new DefaultAccountSource(inAccount.id, OrganizationAccountType.market.getPolymorphObjectType)  
  }
}

object InAccountFinders extends InAccountFinders
