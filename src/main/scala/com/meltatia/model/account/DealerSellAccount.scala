/*
 * Declares the JPA entity subtype of DealerAccount tagged DealerSellAccount, with a Crud
 * companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("DealerSellAccount")
class DealerSellAccount extends DealerAccount

object DealerSellAccount extends Crud[DealerSellAccount] {

}
