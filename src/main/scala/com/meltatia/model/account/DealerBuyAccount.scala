/*
 * Narrows DealerAccount into a separately discriminated entity, with its own Crud companion.
 */
package com.meltatia.model.account

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("DealerBuyAccount")
class DealerBuyAccount extends DealerAccount
object DealerBuyAccount extends Crud[DealerBuyAccount]
