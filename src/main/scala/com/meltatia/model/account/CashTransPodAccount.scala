/*
 * TransPodAccount entity subclass loaded for rows with the discriminator CashTransPodAccount; its
 * companion only extends Crud.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("CashTransPodAccount")
class CashTransPodAccount extends TransPodAccount

object CashTransPodAccount extends Crud[CashTransPodAccount]
