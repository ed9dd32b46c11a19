/*
 * Account entity subclass selected by the discriminator CashAccount; its companion only extends
 * Crud.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("CashAccount")
class CashAccount extends Account

object CashAccount extends Crud[CashAccount]
