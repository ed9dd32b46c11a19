/*
 * Declares a JPA entity refining ShareSplitBuyOrder, so it is also an Invoice; its rows carry
 * discriminator ShareSplitInFlightOrder and it has its own Crud companion.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

object ShareSplitInFlightOrder extends Crud[ShareSplitInFlightOrder]

@Entity
@DiscriminatorValue(value = "ShareSplitInFlightOrder")
class ShareSplitInFlightOrder extends ShareSplitBuyOrder {

}
