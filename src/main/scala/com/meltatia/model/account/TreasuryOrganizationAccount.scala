/*
 * Entity subclass of TransPodAccount whose rows carry the discriminator
 * "TreasuryOrganizationAccount", with a Crud companion typed to it.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}

@Entity @DiscriminatorValue("TreasuryOrganizationAccount")
class TreasuryOrganizationAccount extends TransPodAccount

object TreasuryOrganizationAccount extends Crud[TreasuryOrganizationAccount] {

}
