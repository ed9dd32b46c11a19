/*
 * Subclass of BillingDetail whose rows carry the discriminator AchBillingDetail, with a Crud
 * companion.
 */
package com.meltatia.model.unsorted

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AchBillingDetail")
class AchBillingDetail extends BillingDetail
object AchBillingDetail extends Crud[AchBillingDetail]
