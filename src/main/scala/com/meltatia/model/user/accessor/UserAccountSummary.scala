/*
 * Builds one AccountSummary for each buy-type balance of the user. Each one is paired with the
 * offer of that balance's organization, the user's invoices for that offer in pending order
 * states, and the active AIP schedule, if there is one. Nothing is cached, so every call queries
 * again. Looking up a single organization builds the whole list and then filters it.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model._
import enums.{AipScheduleState, AccountType}
import offer.Offer
import org.hibernate.criterion.Restrictions
import aip.AmountAndSchedule
import invoice.{Invoice, IpoReservationOrder}
import user.NormalUser

trait UserAccountSummary {
  // brings the balances and AIP views of a user into scope
  import NormalUser._

  def user: NormalUser

  def accountSummaries: List[AccountSummary] =
    for {
      // Only buy balances get a summary, so balances of other account types are skipped.
      balance <- user.balances().balances.filter(_.accountType == AccountType.buy)
    } yield {
      // Expects an offer for every balance's organization; .get throws if none is found.
      val offer = Offer.findByProperty(Seq("organization.id" -> balance.organizationId): _*).get
      import scala.collection.JavaConversions._
      // Restricts to invoices owned by this user, in a pending order state, for this offer only.
      val criteria = Invoice.criteria(Seq(): _*)
        .add(Restrictions.eq("owner.objectId", user.id))
        .add(Restrictions.in("state", IpoReservationOrder.PENDING_ORDER_STATES.asInstanceOf[Array[Object]]))
        .add(Restrictions.eq("offerId", offer.id))
      val invoices = criteria.list.asInstanceOf[java.util.List[Invoice]]

      val invoiceSummaries = invoices.map((invoice: Invoice) => invoice.summaryGenerator.toInvoiceSummary).toList
      val amountAndSchedule = monthlyAmountAndSchedule(offer.id)
      new AccountSummary(offer.id, offer.organization.pageSet.uuid, balance, invoiceSummaries, amountAndSchedule)
    }

  def monthlyAmountAndSchedule(offerId: String): Option[AmountAndSchedule] = {
    val aipSchedule = user.findAipSchedule(offerId)

    // Inactive or missing schedules give None, so the summary's monthly amount stays empty.
    if (aipSchedule.isDefined && aipSchedule.get.state == AipScheduleState.ACTIVE)
      Some(new AmountAndSchedule(aipSchedule.get.amount, aipSchedule.get.repeats.repeatsOn.toInt, aipSchedule.get.customPlan, aipSchedule.get.fundingSource))
    else
      None
  }

  def accountSummary(organizationId: String): AccountSummary = {
    // Takes the first summary whose balance matches the organization; no match raises
    // NoSuchOrganizationException with the id.
    this.accountSummaries.find(accountSummary => accountSummary.balance.organizationId == organizationId).getOrElse(throw new NoSuchOrganizationException("current user has no account summary for organization, %s".format(organizationId)))
  }
}
