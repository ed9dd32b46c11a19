/*
 * Declares the JPA entity subtype of Account tagged DebtAccount, with a Crud companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud


@Entity
@DiscriminatorValue("DebtAccount")
class DebtAccount extends Account

object DebtAccount extends Crud[DebtAccount]
