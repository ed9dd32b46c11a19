/*
 * TransPodAccount entity subclass stored under the discriminator BuyOrganizationAccount; its
 * companion only extends Crud.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BuyOrganizationAccount")
class BuyOrganizationAccount extends TransPodAccount

object BuyOrganizationAccount extends Crud[BuyOrganizationAccount]
