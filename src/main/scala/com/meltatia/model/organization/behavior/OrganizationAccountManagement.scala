package com.meltatia.model.organization.behavior

import com.meltatia.util.HashHelper
import com.meltatia.model.account.{DealerBuyAccount, BankTransPodAccount, TransPodAccount, DealerSellAccount}
import com.meltatia.model.account.{BuyOrganizationAccount, SellOrganizationAccount, TreasuryOrganizationAccount}
import com.meltatia.model.account.{WriteOffTransPodAccount, WriteOnTransPodAccount, BrokerageAccount}
import com.meltatia.model.account.{BrokerageBuyAccount, BrokerageSellAccount, AchTransPodBillingDetail}
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.organization.Organization
import com.meltatia.model.unsorted.BillingDetail
import com.meltatia.util.logging.Logging

/**
 * Gives an Organization rights to create and manage accounts which track money movements
 *
 */
trait OrganizationAccountManagement extends Logging {

  // the organization whose accounts are managed
  def organization: Organization

  /**
   * Create a specific account given a template billing detail and an optional AccountingUser
   * If accounting user is empty, then the organization owns the account
   *
   * @param accountingUser
   * @param template
   * @tparam A specific type of TransPodAccount  required for typesafe behavior on the {accountingUser}
   * @return
   */
  def createAccount[A <: TransPodAccount](
    accountingUser: Option[AccountingUser] = None,
    template: AchTransPodBillingDetail = null
  )(implicit mf: Manifest[A]): A = {

    // A null template, the default, matches no type pattern, so the account gets no billing
    // detail.
    val billingDetail = template match {
      case t: AchTransPodBillingDetail => {
        val bd = t.safeCopy[AchTransPodBillingDetail]
        // The checksum covers only account number, expiration month and year, joined with no
        // separator; for example "1234", "4", "2030" hash the string "123442030".
        val hexDigest = HashHelper.md5Hex("%s%s%s".format(bd.accountNumber, bd.expirationMonth, bd.expirationYear))
        // Mark our new copy as safe to use as part of an account
        bd.status = BillingDetail.STATUS_NORMAL
        // These flags are forced on the copy whatever the template held.
        bd.isCompany = true
        bd.isComplete = true
        bd.checksum = hexDigest
        // Saved before the account is built, so the account refers to a stored detail.
        bd.save()
        bd
      }
      case _ => null
    }

    /**
     * Our accounts are owned by an accounting user if it exists, otherwise the organization owns the account
     */
    val owner = accountingUser match {
      // The type test on Option cannot check its element under erasure; the isDefined guard is
      // what decides the owner.
      case o: Option[AccountingUser] if accountingUser.isDefined => accountingUser.get
      case _ => organization
    }

    /**
     * Construct the specific TransPodAccount as is shown by the custom type <A>
     */
    val account: A = mf.erasure.newInstance.asInstanceOf[A]

    // A was instantiated reflectively from its runtime class, so every account type used here
    // needs a public no-argument constructor.
    account.organization = organization
    // The owner is either an AccountingUser or the Organization, so it is stored as a polymorphic
    // reference.
    account.owner = Polymorph.toPolymorph(owner)
    // May be null when no template was given.
    account.billingDetail = billingDetail

    account.save()
    account
  }

  /**
   * Create the initial accounts which are required for an organization when it is started
   *
   * @param bank  The Organization's primary bank billing detail
   * @param brokerage  Our brokerage's billing detail
   * @param buy  Instructions used to move money when buying shares
   * @param sell  Instructions used to move money when selling shares
   * @return  The list of accounts which were created
   */
  def createInitialAccounts(
    bank: AchTransPodBillingDetail,
    brokerage: AchTransPodBillingDetail,
    buy: AchTransPodBillingDetail,
    sell: AchTransPodBillingDetail
  ): List[TransPodAccount] = {

    // Create a fee trapping account for brokerage buys
    val brokerageBuyFees = createAccount[BrokerageBuyAccount](Some(AccountingUser.planFees))

    // Create a fee trapping account for brokerage sells
    val brokerageSellFees = createAccount[BrokerageSellAccount](Some(AccountingUser.planFees))

    // Create a fee trapping account for organizational buys
    val buyFees = createAccount[BuyOrganizationAccount](Some(AccountingUser.planFees))

    // Create a fee trapping account for organizational sells
    val sellFees = createAccount[SellOrganizationAccount](Some(AccountingUser.planFees))

    // Create a discount trapping account for organizational buys
    val buyDisc = createAccount[BuyOrganizationAccount](Some(AccountingUser.planDiscounts))

    // Create a discount trapping account for organizational sells
    val sellDisc = createAccount[SellOrganizationAccount](Some(AccountingUser.planDiscounts))

    // Create a holding account for organizational buys
    val buyHold = createAccount[BuyOrganizationAccount](Some(AccountingUser.planHolding))

    // Create a holding account for organizational sells
    val sellHold = createAccount[SellOrganizationAccount](Some(AccountingUser.planHolding))

    // Create a investment account for organizational buys,
    val buyInv = createAccount[BuyOrganizationAccount](Some(AccountingUser.planInvestment))

    // Create a investment account for organizational sells,
    val sellInv = createAccount[SellOrganizationAccount](Some(AccountingUser.planInvestment))

    // Create the Organization's bank accounts
    val orgBank = createAccount[BankTransPodAccount](template = bank)
    val orgBrokerage = createAccount[BrokerageAccount](template = brokerage)

    // With neither user nor template, these accounts are owned by the organization and have no
    // billing detail.
    val brokerageBuy = createAccount[BrokerageBuyAccount]()
    val brokerageSell = createAccount[BrokerageSellAccount]()

    // Create external pod accounts
    val dealerBuy = createAccount[DealerBuyAccount]()
    val dealerSell = createAccount[DealerSellAccount]()

    // These share types with the fee, discount, holding and investment accounts; only owner and
    // billing detail tell them apart.
    val orgBuy = createAccount[BuyOrganizationAccount](template = buy)
    val orgSell = createAccount[SellOrganizationAccount](template = sell)

    val treasuryPod = createAccount[TreasuryOrganizationAccount]()

    val writeOffPod = createAccount[WriteOffTransPodAccount]()
    val writeOnPod = createAccount[WriteOnTransPodAccount]()

    // Returns all 21 accounts in creation order; each was already saved inside createAccount
    // before the next was made.
    List(
      brokerageBuyFees,
      brokerageSellFees,
      buyFees,
      sellFees,
      buyDisc,
      sellDisc,
      buyHold,
      sellHold,
      buyInv,
      sellInv,
      orgBank,
      orgBrokerage,
      brokerageBuy,
      brokerageSell,
      dealerBuy,
      dealerSell,
      orgBuy,
      orgSell,
      treasuryPod,
      writeOffPod,
      writeOnPod
    )
  }
}
