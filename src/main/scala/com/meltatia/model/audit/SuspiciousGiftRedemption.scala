/*
 * Records suspicious gift redemptions as their own SensitiveActivity discriminator type, with Crud
 * mixed into the companion.
 */
package com.meltatia.model.audit

import com.meltatia.model.hibernate.Crud
import javax.persistence.{Entity, DiscriminatorValue}

@Entity
@DiscriminatorValue("SuspiciousGiftRedemption")
class SuspiciousGiftRedemption extends SensitiveActivity

object SuspiciousGiftRedemption extends Crud[SuspiciousGiftRedemption]
