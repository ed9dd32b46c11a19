/*
 * Sets up a user's money accounts: builds encrypted credit card or ACH billing details from a
 * RegistrationDto, saves each with a BillingDetailChangeActivity record, and wraps it in a funding
 * account owned by the mixing-in class's user. addAccount is the common step that creates, fills
 * and saves every account type. On registration, createInitialAccounts creates the funding account
 * first, then a fixed set of ledger accounts, and makes the funding account the user's payment
 * account.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.account._
import com.meltatia.model.unsorted.{CreditCardBillingDetail, AchBillingDetail, BillingDetail}
import com.meltatia.model.hibernate.{Polymorph, EncryptedField}
import com.meltatia.model.user.action.{UserDto, RegistrationDto}
import com.meltatia.model.user.User
import com.meltatia.action.Audit
import com.meltatia.util.TimeSource
import com.meltatia.model.component.EncryptedAddress
import com.meltatia.model.audit.BillingDetailChangeActivity
import com.meltatia.model.organization.Organization
import com.meltatia.model.plan.Plan
import com.meltatia.util.logging.Logging
import com.meltatia.model.olap.OlapTrackableModel

trait AccountManagement extends Logging {

  def user: User

  /**
   * Instantiates A through the Manifest's erased class, so each account type needs a public no-arg
   * constructor. The owner is always the current user. For example, addAccount[CashAccount]()
   * saves a CashAccount whose billing detail, organization and plan are all null.
   */
  def addAccount[A <: Account](billingDetail: BillingDetail = null, organization: Organization = null, plan: Plan = null)(implicit mf: Manifest[A]): A = {
    val account = mf.erasure.newInstance.asInstanceOf[Account]
    account.billingDetail = billingDetail
    account.organization = organization
    account.plan = plan
    account.owner = user
    // accounts of OLAP-tracked types start out dirty
    if (mf.erasure.isAnnotationPresent(classOf[OlapTrackableModel])) {
      account.olapDirtySince = TimeSource.newDateTime
    }
    account.save
    account.asInstanceOf[A]
  }

  /**
   * Copies the five address fields from the DTO into a new, unsaved EncryptedAddress.
   */
  def getEncryptedAddress(info: UserDto): EncryptedAddress = {
    val address = new EncryptedAddress
    address.address1 = info.address1
    address.address2 = info.address2
    address.city = info.city
    address.state = info.state
    address.zip = info.zip
    address
  }

  def createCreditCardBillingDetail(info: RegistrationDto): CreditCardBillingDetail = {
    val result = new CreditCardBillingDetail
    result.accountNumber = info.ccAccountNumber
    result.expirationYear = info.expirationYear
    result.expirationMonth = info.expirationMonth
    result.firstName = info.ccNameOnAccountFirst
    result.lastName = info.ccNameOnAccountLast
    result.ipAddr = info.ipAddr
    // The card's address carries only the billing zip; the other lines are set to empty strings.
    result.address = new EncryptedAddress
    result.address.address1 = ""
    result.address.address2 = ""
    result.address.city = ""
    result.address.state = ""
    result.address.zip = info.ccZip
    // The checksum covers the card number and expiry (year, then month).
    result.setChecksumFromFields(info.ccAccountNumber, info.expirationYear, info.expirationMonth)
    result.version = Some(1L)
    result.isComplete = true
    result.status = BillingDetail.STATUS_NORMAL
    // The change activity below puts result.id into its details text, so it is built after this
    // save.
    result.save

    val changeActivity = new BillingDetailChangeActivity
    changeActivity.details = "Billing details %s created by user".format(result.id)
    changeActivity.creator = result
    changeActivity.owner = user
    changeActivity.action = "Add User Billing Detail"
    changeActivity.save
    result
  }

  def createAchBillingDetail(info: RegistrationDto): AchBillingDetail = {
    val result = new AchBillingDetail
    result.accountNumber = info.achAccountNumber
    result.routingNumber = info.routingNumber
    // Only the exact string "savings" sets this flag. On the createInitialAccounts path,
    // info.account is "checking", so it is false there.
    result.savingsAccount = info.account == "savings"
    result.firstName = info.achNameOnAccountFirst
    result.lastName = info.achNameOnAccountLast
    result.ipAddr = info.ipAddr
    result.address = getEncryptedAddress(info)
    // The checksum takes the routing number first, then the account number.
    result.setChecksumFromFields(info.routingNumber, info.achAccountNumber)
    result.version = Some(1L)
    result.isComplete = true
    result.status = BillingDetail.STATUS_NORMAL
    result.save

    val changeActivity = new BillingDetailChangeActivity
    changeActivity.details = "Billing details %s created by user".format(result.id)
    changeActivity.creator = result
    changeActivity.owner = user
    changeActivity.action = "Add User Billing Detail"
    changeActivity.save
    result
  }

  @Audit(category = "payment", subcategory = "add_checking", description = "add a new existing checking account")
  def addFundingCheckingAccount(info: RegistrationDto): BankAccount = {
    val billingDetail = createAchBillingDetail(info)
    addAccount[BankAccount](billingDetail)
  }

  @Audit(category = "payment", subcategory = "update_checking", description = "update an existing checking account")
  def updateFundingCheckingAccount(info: RegistrationDto) {
    addFundingCheckingAccount(info)
  }

  @Audit(category = "payment", subcategory = "add_credit_card", description = "add a new credit card")
  def addFundingCreditCardAccount(info: RegistrationDto): CreditCardAccount = {
    val billingDetail = createCreditCardBillingDetail(info)
    addAccount[CreditCardAccount](billingDetail)
  }

  @Audit(category = "payment", subcategory = "update_credit_card", description = "update an existing credit card")
  def updateFundingCreditCardAccount(info: RegistrationDto) {
    addFundingCreditCardAccount(info)
  }

  /**
   * The funding account is created before the ledger accounts. An unknown info.account throws
   * before any account is created, so nothing is left half set up.
   */
  def createInitialAccounts(info: RegistrationDto): InitialAccounts = {
    val fundAccount: Account = info.account match {
      case "checking" => addFundingCheckingAccount(info)
      case "credit_card" => addFundingCreditCardAccount(info)
      case other => throw new RuntimeException("Unknown Account Type: %s".format(info.account))
    }

    // create initial accounts
    addAccount[WriteOnAccount]()
    addAccount[WriteOffAccount]()
    val cashAccount = addAccount[CashAccount]()
    addAccount[CashWithdrawalAccount]()
    addAccount[DebtAccount]()

    user.paymentAccount = fundAccount

    // The InitialAccounts constructor checks the funding account's entity type and throws if it is
    // neither a bank nor a credit card account.
    InitialAccounts(fundAccount, cashAccount)
  }

}
