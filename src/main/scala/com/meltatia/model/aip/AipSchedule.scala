/*
 * Persists a recurring monthly purchase schedule as a row of aip_schedules, holding its amount,
 * state, repetition, user, organization, funding source, custom-plan flag, offer and last run
 * time. The public vars and their get/set pairs reach the same fields. The companion adds CRUD
 * through Crud, an implicit conversion that wraps a schedule in a proxied AipManagement, and
 * helpers that pick the purchase day and the next purchase date from TimeSource's clock.
 */
package com.meltatia.model.aip

import javax.persistence._
import org.hibernate.annotations.{Type}
import org.joda.time.DateTime
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.model.user.NormalUser
import com.meltatia.util._
import com.meltatia.model.organization.Organization
import com.meltatia.util.Money._
import com.meltatia.model.enums.{FundingSource, AipScheduleState}
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.aip.behavior.AipManagement
import com.meltatia.model.offer.Offer

@Entity
@Table(name = "aip_schedules")
class AipSchedule extends LObjectExtended {
  @Column(name = "amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoney")
  var amount: Money = 0

  /**
   * Stored as the enum constant's name, so renaming a constant breaks existing rows.
   */
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  var state: AipScheduleState = AipScheduleState.NOT_SET

  /**
   * Embedded: its fields are columns of this same row, and it is null until assigned.
   */
  @Embedded
  var repeats: RepeatingEvent = null

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: NormalUser = null

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = null

  @Column(name = "funding_source")
  @Enumerated(EnumType.STRING)
  var fundingSource = FundingSource.NOT_SET

  @Column(name = "custom_plan")
  var customPlan = false

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  var offer: Offer = null

  @Column(name = "last_executed_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  var lastExecutedAt: org.joda.time.DateTime = null

  def setAmount(value: Money): Unit = {
    amount = value
  }

  def setState(value: AipScheduleState): Unit = {
    state = value
  }

  def setRepeats(value: RepeatingEvent): Unit = {
    repeats = value
  }

  def setUser(value: NormalUser): Unit = {
    user = value
  }

  def setOrganization(value: Organization): Unit = {
    organization = value
  }

  def setFundingSource(value: FundingSource): Unit = {
    fundingSource = value
  }

  def setCustomPlan(value: Boolean): Unit = {
    customPlan = value
  }

  def setOffer(value: Offer): Unit = {
    offer = value
  }

  def setLastExecutedAt(value: DateTime): Unit = {
    lastExecutedAt = value
  }

  def getLastExecutedAt: DateTime = {
    lastExecutedAt
  }

  def getOffer: Offer = {
    offer
  }

  def getCustomPlan: Boolean = {
    customPlan
  }

  def getFundingSource: FundingSource = {
    fundingSource
  }

  def getOrganization: Organization = {
    organization
  }

  def getUser: NormalUser = {
    user
  }

  def getRepeats: RepeatingEvent = {
    repeats
  }

  def getState: AipScheduleState = {
    state
  }

  def getAmount: Money = {
    amount
  }
}

object AipSchedule extends Crud[AipSchedule] with ActionProxyFactory
with Formatting with DateCalculating {

  /**
   * Builds an anonymous AipManagement whose aipSchedule returns the target and hands back proxy of
   * it, so management methods can be called directly on a schedule; each conversion makes a new
   * wrapper.
   */
  implicit def object2order(target: AipSchedule): AipManagement = {
    val result = new AipManagement {
      def aipSchedule = target
    }
    proxy(result)
  }

  // days after the 28th fall back to the 1st
  def initialDayOfMonth(): Int = {
    var dayOfMonth = TimeSource.newDateTime.getDayOfMonth
    // Capping at 28 keeps the day valid in every month: the 30th gives 1, the 15th stays 15.
    if (dayOfMonth > 28) {
      dayOfMonth = 1
    }
    dayOfMonth
  }

  def nextPurchaseDateTime(dayOfMonth: Int, lastAipPurchase: Option[BuyOrder]): DateTime = {
    val today = dateTime2ipoDate(TimeSource.newDateTime).midnight
    // If today is the 20th, day 5 gives the 5th of next month, while day 20 or 25 stays in this
    // month.
    val nextDateTime = if (dayOfMonth < today.getDayOfMonth) today.withDayOfMonth(dayOfMonth).plusMonths(1) else today.withDayOfMonth(dayOfMonth)
    // A last purchase in the candidate's month and year pushes the date one month on, so a
    // candidate on the 5th after an order on the 2nd of that month becomes the 5th of the next
    // month.
    if (lastAipPurchase.isDefined
      && (lastAipPurchase.get.createdAt.getMonthOfYear == nextDateTime.getMonthOfYear)
      && (lastAipPurchase.get.createdAt.getYear == nextDateTime.getYear)) {
      nextDateTime.plusMonths(1)
    } else {
      nextDateTime
    }
  }

}
