/*
 * Maps a TransPodAccount subtype stored under discriminator value MarketAccount; its companion
 * supplies Crud operations.
 */
package com.meltatia.model.account

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "MarketAccount")
class MarketAccount extends TransPodAccount

object MarketAccount extends Crud[MarketAccount]
