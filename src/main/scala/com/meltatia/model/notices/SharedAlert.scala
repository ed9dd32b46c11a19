/*
 * Maps several alert kinds that all users share onto the single shared_alerts table, with the
 * "type" column telling the kinds apart. A user dismisses an alert by saving a separate
 * AlertDismissal row, not by editing the alert.
 */
package com.meltatia.model.notices

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.user.User
import javax.persistence._

@Entity
@Table(name="shared_alerts")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type",discriminatorType = DiscriminatorType.STRING)
abstract class SharedAlert extends Alert {

  /**
   * Inverse side of AlertDismissal's "alert" field, loaded lazily; adding to this list alone
   * persists nothing.
   */
  @OneToMany(fetch=FetchType.LAZY, mappedBy="alert")
  var dismissals: java.util.List[AlertDismissal] = _

  /**
   * Mark the alert not active for a particular user
   */
  override def dismiss(user: User) {
    // Leaves the shared row untouched, so other users still see it.
    AlertDismissal(user,this).save()
  }

}

object SharedAlert extends Crud[SharedAlert] {}

/**
 * Stored in "type"; renaming it leaves existing rows unmatched.
 */
@Entity
@DiscriminatorValue("PriceSetAlert")
class PriceSetAlert extends SharedAlert {}

object PriceSetAlert extends Crud[PriceSetAlert] {}

@Entity
@DiscriminatorValue("PricingDateSetAlert")
class PricingDateSetAlert extends SharedAlert {}

object PricingDateSetAlert extends Crud[PricingDateSetAlert] {}

@Entity
@DiscriminatorValue("PassiveReconfirmAlert")
class PassiveReconfirmAlert extends SharedAlert {}

object PassiveReconfirmAlert extends Crud[PassiveReconfirmAlert] {}

@Entity
@DiscriminatorValue("SharesAllocatedAlert")
class SharesAllocatedAlert extends SharedAlert {}

object SharesAllocatedAlert extends Crud[SharesAllocatedAlert] {}

@Entity
@DiscriminatorValue("OfferCancelledAlert")
class OfferCancelledAlert extends SharedAlert {}

object OfferCancelledAlert extends Crud[OfferCancelledAlert] {}
