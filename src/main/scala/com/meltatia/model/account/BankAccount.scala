/*
 * Declares a persisted Account subtype whose stored rows are told apart by the discriminator value
 * BankAccount.
 */
package com.meltatia.model.account

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.olap.OlapTrackableModel

@Entity
@DiscriminatorValue("BankAccount")
@OlapTrackableModel
class BankAccount extends Account

object BankAccount extends Crud[BankAccount]
