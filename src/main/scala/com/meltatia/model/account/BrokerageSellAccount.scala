/*
 * Persisted BrokerageAccount subtype; rows holding the discriminator value BrokerageSellAccount
 * are loaded as instances of this class.
 */
package com.meltatia.model.account

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BrokerageSellAccount")
class BrokerageSellAccount extends BrokerageAccount

object BrokerageSellAccount extends Crud[BrokerageSellAccount]
