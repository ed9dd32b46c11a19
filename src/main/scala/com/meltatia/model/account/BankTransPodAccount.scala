/*
 * Declares a persisted TransPodAccount subtype whose stored rows are marked by the discriminator
 * value BankTransPodAccount.
 */
package com.meltatia.model.account

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BankTransPodAccount")
class BankTransPodAccount extends TransPodAccount

object BankTransPodAccount extends Crud[BankTransPodAccount]
