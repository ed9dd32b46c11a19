/*
 * Reports a user's available shares for one organization, read from their balances.
 */
package com.meltatia.model.user.rendering

import com.meltatia.model.user.NormalUser
import com.meltatia.util.Shares
import com.meltatia.util.DimensionlessValue.int2dimensionless

trait ShareBalanceRendering {
  def user: NormalUser

  // ------------ Share Balances ------------
  def shareBalanceFor(organizationId: String): Shares = {
    val balance = user.balances().forOrg(organizationId)
    // An organization with no balance entry yields zero shares instead of failing on get.
    if (balance.isDefined)
      balance.get.availableShares
    else
      new Shares(0)
  }

}
