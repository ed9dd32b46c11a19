/*
 * Maps the Account subtype stored under discriminator value SellAccount, with Crud operations on
 * its companion.
 */
package com.meltatia.model.account

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity
import com.meltatia.model.enums.AccountType
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.organization.Organization
import com.meltatia.model.user.User

@Entity
@DiscriminatorValue(value = "SellAccount")
class SellAccount extends Account

object SellAccount extends Crud[SellAccount] {
  /**
   * Delegates to Account.exists, fixing the account type to sell.
   */
  def exists(user: User, organization: Organization): Boolean = Account.exists(user, organization, AccountType.sell)
}
