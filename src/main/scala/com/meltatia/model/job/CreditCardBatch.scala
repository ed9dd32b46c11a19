/*
 * Defines a FundingBatch subtype stored under the CreditCardBatch discriminator value.
 */
package com.meltatia.model.job

import javax.persistence._
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value="CreditCardBatch")
class CreditCardBatch extends FundingBatch
object CreditCardBatch extends Crud[CreditCardBatch]
