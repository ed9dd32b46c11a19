/*
 * A TransPodAccount entity subtype stored under its own discriminator value, with a Crud
 * companion.
 */
package com.meltatia.model.account

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("CashWithdrawalTransPodAccount")
class CashWithdrawalTransPodAccount extends TransPodAccount 
object CashWithdrawalTransPodAccount extends Crud[CashWithdrawalTransPodAccount]
