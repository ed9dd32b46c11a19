/*
 * Builds and saves a new organization from form data. A DataBinder fills an organization template
 * and four ACH billing details. onExecute then saves a copy of the organization on the default
 * page set, gives it a social message and creates its initial accounts from the bound details. The
 * fields must be bound before onExecute runs.
 */
package com.meltatia.model.organization.action

import com.meltatia.action.Action
import com.meltatia.model.account.AchTransPodBillingDetail
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.organization.Organization
import com.meltatia.model.page_set.PageSet
import com.meltatia.util.Money._
import com.meltatia.web.DataBinder

class CreateOrganizationAction extends Action[Organization] {

  val organization = new Organization
  val bankBillingDetail = new AchTransPodBillingDetail
  val buyBillingDetail = new AchTransPodBillingDetail
  val sellBillingDetail = new AchTransPodBillingDetail
  val brokerageBillingDetail = new AchTransPodBillingDetail

  /**
   * Each call builds a new binder and registers all five fields under distinct prefixes, so one
   * binder can fill all of them.
   */
  def dataBinder = {
    val dataBinder = new DataBinder
    dataBinder.register(organization, Some("org"))
    dataBinder.register(bankBillingDetail, Some("bank"))
    dataBinder.register(buyBillingDetail, Some("buy"))
    dataBinder.register(sellBillingDetail, Some("sell"))
    dataBinder.register(brokerageBillingDetail, Some("brokerage"))
    dataBinder
  }

  /**
   * Runs only when openMarket is not false, and passes the organization's id and 10 to
   * planHolding.buyOneTime.
   */
  protected def createOneTimePurchaseForOpenMarketOrg(organization: Organization) {
    if (false != organization.openMarket) {
      AccountingUser.planHolding.buyOneTime(organization.id, 10)
    }
  }

  /**
   * The organization is saved first because the social message and accounts refer to it; the saved
   * copy, not the bound template, is returned.
   */
  protected def onExecute: Organization = {

    // PageSet stuff
    val pageSetId = PageSet.defaultPageSetId

    // create the organization
    val newOrganization = Organization.createOrganization(organization, pageSetId)

    // create the initial social message
    newOrganization.createSocialMessage()

    // create the accounts that Organizations need
    newOrganization.createInitialAccounts(
      bankBillingDetail,
      brokerageBillingDetail,
      buyBillingDetail,
      sellBillingDetail
    )

    newOrganization
  }
}
