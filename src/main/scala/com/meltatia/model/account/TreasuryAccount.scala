/*
 * Entity subclass of Account whose rows carry the discriminator "TreasuryAccount", with a Crud
 * companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity @DiscriminatorValue("TreasuryAccount")
class TreasuryAccount extends Account

object TreasuryAccount extends Crud[TreasuryAccount]
