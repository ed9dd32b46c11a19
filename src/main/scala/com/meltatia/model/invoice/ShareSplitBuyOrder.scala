/*
 * Declares an Invoice JPA subclass adding no fields, stored with discriminator ShareSplitBuyOrder,
 * plus a companion object extending Crud for it.
 */
package com.meltatia.model.invoice

import javax.persistence.Entity
import javax.persistence.DiscriminatorValue
import com.meltatia.model.hibernate.Crud

object ShareSplitBuyOrder extends Crud[ShareSplitBuyOrder]

@Entity
@DiscriminatorValue(value = "ShareSplitBuyOrder")
class ShareSplitBuyOrder extends Invoice {

}
