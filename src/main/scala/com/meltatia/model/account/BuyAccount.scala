/*
 * Maps rows carrying the BuyAccount discriminator value to an Account subclass, paired with a Crud
 * companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.enums.AccountType
import com.meltatia.model.user.User
import com.meltatia.model.organization.Organization

@Entity
@DiscriminatorValue("BuyAccount")
class BuyAccount extends Account {}

object BuyAccount extends Crud[BuyAccount] {
  /**
   * Delegates to Account.exists with the account type fixed to AccountType.buy.
   */
  def exists(user:User, organization:Organization) = Account.exists(user, organization, AccountType.buy)
}
