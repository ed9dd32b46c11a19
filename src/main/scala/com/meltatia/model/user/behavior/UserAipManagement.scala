/**
 * Trait providing AIP related behaviors to a User class.
 */

package com.meltatia.model.user.behavior

import com.meltatia.util.logging.Logging
import com.meltatia.model.user.NormalUser
import com.meltatia.action.{AuditField, Audit}
import com.meltatia.util.Money
import org.hibernate.criterion.Restrictions
import com.meltatia.model.aip.{AipSchedule, RepeatingEvent}
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.offer.Offer
import com.meltatia.model.enums.{InvoiceState, FundingSource, AipScheduleState}

/**
 * Gives the owning user AIP schedule lookups and creation; every query is filtered by the id of
 * the user returned by `user`.
 */
trait UserAipManagement extends Logging with UserContainer {

    def user: NormalUser

    /**
     * Returns this user's schedules whose state is in the given array, by default
     * `ENABLED_STATES`; an empty result gives an empty list.
     */
    def findAllAipSchedules(aipStates: Array[AipScheduleState] = AipScheduleState.ENABLED_STATES): List[AipSchedule] = {
        import org.hibernate.criterion.Restrictions._
        import collection.JavaConversions._
        // The cast to `Array[Object]` fits Hibernate's `in(String, Object[])`, and JVM arrays of
        // reference types are covariant, so it works at runtime.
        val criteria = AipSchedule.criteria().add(Restrictions.eq("user.id", user.id)).add(in("state", aipStates.asInstanceOf[Array[Object]]))
        // The `JavaConversions` implicit wraps the Java list so that `toList` can copy it into an
        // immutable Scala list.
        criteria.list.asInstanceOf[java.util.List[AipSchedule]].toList
    }

    def findAipSchedule(offerId: String): Option[AipSchedule] = {
        // A null offer id gives `None` without running any query.
        if (offerId != null) {
            import org.hibernate.criterion.Restrictions._
            import collection.JavaConversions._
            val criteria = AipSchedule.criteria()
                    .add(Restrictions.eq("user.id", this.user.id))
                    .add(Restrictions.eq("offer.id", offerId))
                    .add(in("state", AipScheduleState.ENABLED_STATES.asInstanceOf[Array[Object]]))
            // If several enabled schedules match, the first row is returned, and the criteria set
            // no ordering.
            criteria.list().asInstanceOf[java.util.List[AipSchedule]].headOption
        } else {
            None
        }
    }

    /**
     * Finds the newest buy order for this offer that is linked to a schedule and not rejected;
     * returns `None` if there is none.
     */
    def findLastAipPurchase(offerId: String): Option[BuyOrder] = {
        import org.hibernate.criterion.Restrictions._
        import org.hibernate.criterion.Order._
        val criteria = BuyOrder.criteria()
                .add(Restrictions.eq("owner.objectId", this.user.id))
                .add(Restrictions.eq("offerId", offerId))
                .add(isNotNull("aipSchedule"))
                .add(Restrictions.ne("state", InvoiceState.rejected))
                .addOrder(desc("createdAt"))
                .setMaxResults(1)
        // `setMaxResults(1)` keeps `uniqueResult` to at most one row; `Option` turns its null,
        // when nothing matches, into `None`.
        Option(criteria.uniqueResult.asInstanceOf[BuyOrder])
    }

    @Audit(category = "aip", subcategory = "create", description = "create a new aipSchedule")
    def createAipSchedule(@AuditField("schedule") data: AipScheduleData): AipSchedule = {
        // Validation runs first, so the code below can use `data.offer` and `offer.organization`
        // as non-null.
        val errors = data.validate
        if (!errors.isEmpty) {
            // The message joins all collected errors, newest first, because `validate` prepends
            // them.
            throw new RuntimeException("ERROR!  createAipSchedule called with invalid data! -- %s".format(errors.mkString(", ")))
        }

        // If there's an existing schedule, cancel it.
        findAipSchedule(data.offerId).map(aipSchedule => {
            // Only the single schedule returned by `findAipSchedule` is cancelled, and this
            // happens before the new one is built.
            aipSchedule.cancel
        })

        // Create a new AipSchedule.
        info("creating new AipSchedule for user[%s]".format(user.id))
        val offer = data.offer
        val aipSchedule = new AipSchedule
        aipSchedule.user = user
        aipSchedule.fundingSource = data.fundingSource
        aipSchedule.offer = offer
        aipSchedule.organization = offer.organization
        aipSchedule.repeats = data.repeatingEvent
        aipSchedule.amount = data.amount
        // The schedule is put into the ACTIVE state and returned; no persistence call is made
        // here.
        aipSchedule.changeStateTo(AipScheduleState.ACTIVE)
        aipSchedule
    }

}

/**
 * Mutable form holder whose fields start as null; `validate` reports which of them are missing.
 */
class AipScheduleData extends Logging {
    var offerId: String = null
    var fundingSource: FundingSource = null
    var amount: Money = null
    var repeatingEvent: RepeatingEvent = null

    def offer: Offer = {
        // Each call runs a new lookup; an unknown or null id gives null. `validate` calls it
        // several times.
        Offer.find(offerId).getOrElse(null)
    }

    /**
     * Each check prepends its message, so the returned list is in reverse order of detection; an
     * empty list means the data is valid.
     */
    def validate: List[String] = {
        def debugAndCollect(gripe: String, list: List[String]): List[String] = {
            debug(gripe)
            gripe :: list
        }

        def validateCreditCardAmount(errors: List[String]): List[String] = {
            if (offer == null) return errors
            // A credit card amount must equal one of three offer values exactly. For example, with
            // 10, 25 and 50, an amount of 30 is rejected.
            val validAmounts = List(offer.minimumDollarAmount.get,
                offer.medianDollarAmount.get,
                offer.maximumDollarAmount.get)
            // A null amount is never contained in the list, so it also gets this error on top of
            // the null-amount error.
            if (!validAmounts.contains(this.amount)) {
                val validMonthlyAmounts = validAmounts.mkString(", ")
                val amountString = String.valueOf(amount)
                debugAndCollect(("isValid - invalid amount for a credit card payment - %s.  " +
                    "valid values are (%s)").format(amountString, validMonthlyAmounts), errors)
            } else {
                errors
            }
        }

        // An ACH amount must be between the offer minimum and the organization's
        // `maxRecurringAmount`, inclusive. With 10 and 500, 500 passes and 501 fails; a null
        // amount is skipped here.
        def validateAchAmount(errors: List[String]): List[String] = {
            if (amount == null || offer == null) {
                errors
            } else if (amount < offer.minimumDollarAmount.get || amount > offer.organization.maxRecurringAmount.get) {
                debugAndCollect("isValid - invalid amount for an ach payment - %s".format(String.valueOf(amount)), errors)
            } else {
                errors
            }
        }

        // validation logic:
        var errors = List[String]()
        if (offer == null) {
            errors = debugAndCollect("isValid - offer may not be null!", errors)
        }
        if (this.amount == null) {
            errors = debugAndCollect("isValid - amount may not be null!", errors)
        }
        if (this.repeatingEvent == null) {
            errors = debugAndCollect("isValid - repeatingEvent may not be null!", errors)
        } else if (!this.repeatingEvent.isValid) {
            errors = debugAndCollect("isValid - repeatingEvent is present, but not valid!", errors)
        }
        // The result of this match is the method's return value. A null funding source falls
        // through to `case x` and is reported as unhandled.
        this.fundingSource match {
            case FundingSource.CREDIT_CARD =>
                validateCreditCardAmount(errors)
            case FundingSource.ACH =>
                validateAchAmount(errors)
            case x =>
                debugAndCollect("isValid - unhandled funding source - %s".format(String.valueOf(x)), errors)
        }

    }

    /**
     * Determine if this data matches an existing aipSchedule
     */
    def matches(aipScheduleOption: Option[AipSchedule]): Boolean = {
        if (aipScheduleOption.isDefined) {
            val aipSchedule = aipScheduleOption.get
            // All four fields must equal the schedule's, and `offerId` is compared with the
            // schedule offer's id.
            this.amount.equals(aipSchedule.amount) &&
                    this.repeatingEvent.equals(aipSchedule.repeats) &&
                    this.offerId.equals(aipSchedule.offer.id) &&
                    this.fundingSource.equals(aipSchedule.fundingSource)
        } else {
            false
        }
    }

    /**
     * Describes only the repeat interval and `repeatsOn`, so `repeatingEvent` must be set.
     */
    override def toString(): String = {
        "repeats %s, repeats on %s".format(this.repeatingEvent.interval.toString, this.repeatingEvent.repeatsOn)
    }
}
