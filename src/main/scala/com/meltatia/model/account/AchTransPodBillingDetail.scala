/*
 * Registers a TransPodBillingDetail subtype as a JPA entity stored under its own discriminator
 * value, with Crud access from its companion.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}

@Entity
@DiscriminatorValue(value = "AchTransPodBillingDetail")
class AchTransPodBillingDetail extends TransPodBillingDetail()

object AchTransPodBillingDetail extends Crud[AchTransPodBillingDetail] {

}
