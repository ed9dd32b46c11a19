/*
 * Persisted BrokerageAccount subtype whose rows carry discriminator BrokerageBuyAccount, so
 * loading them yields this class.
 */
package com.meltatia.model.account

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BrokerageBuyAccount")
class BrokerageBuyAccount extends BrokerageAccount

object BrokerageBuyAccount extends Crud[BrokerageBuyAccount]
