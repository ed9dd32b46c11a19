/*
 * Subclass of BillingDetailVersion whose rows carry the discriminator AchBillingDetailVersion,
 * with a Crud companion.
 */
package com.meltatia.model.unsorted

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("AchBillingDetailVersion")
class AchBillingDetailVersion extends BillingDetailVersion
object AchBillingDetailVersion extends Crud[AchBillingDetailVersion]
