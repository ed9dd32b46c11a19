/*
 * Persisted TransPodAccount subtype with discriminator BrokerageAccount, which the brokerage buy
 * and sell entities extend.
 */
package com.meltatia.model.account

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("BrokerageAccount")
class BrokerageAccount extends TransPodAccount

object BrokerageAccount extends Crud[BrokerageAccount]
