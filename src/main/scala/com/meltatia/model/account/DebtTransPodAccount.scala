/*
 * Declares a JPA entity subtype of TransPodAccount whose rows carry discriminator value
 * DebtTransPodAccount, with a Crud companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud


@Entity
@DiscriminatorValue("DebtTransPodAccount")
class DebtTransPodAccount extends TransPodAccount

object DebtTransPodAccount extends Crud[DebtTransPodAccount] {

}
