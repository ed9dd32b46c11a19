/*
 * Account entity subclass for rows with the discriminator CashWithdrawalAccount; its empty-bodied
 * companion only extends Crud.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("CashWithdrawalAccount")
class CashWithdrawalAccount extends Account

object CashWithdrawalAccount extends Crud[CashWithdrawalAccount] {}
