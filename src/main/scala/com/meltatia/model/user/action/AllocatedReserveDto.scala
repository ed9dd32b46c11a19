/*
 * Holds a buy form with added suitability answers: three selects that must not be empty, and a
 * checkbox whose value must be "yes". It also overrides inherited BuyDto getters to mark them as
 * hidden or select fields, and makes amount required. The companion object picks which of these
 * fields to validate for a given offer.
 */
package com.meltatia.model.user.action

import com.meltatia.cache.ipo.CacheableOffer
import com.meltatia.model.enums.FundingSource
import com.meltatia.web.fieldtype.Checkbox
import com.meltatia.web.fieldtype.Hidden
import com.meltatia.web.fieldtype.Select

import javax.validation.constraints.Pattern
import javax.validation.constraints.Size

class AllocatedReserveDto extends BuyDto {
  

  /**
   * The empty default fails Size(min = 1), so a value must be chosen before the form passes.
   */
  @Select
  @Size(min = 1, message = "{ipo.suitability.net_worth}")
  var netWorth = ""

  @Select
  @Size(min = 1, message = "{ipo.suitability.bank_balance}")
  var bankBalance = ""

  @Select
  @Size(min = 1, message = "{ipo.suitability.annual_income}")
  var annualIncome = ""

  /**
   * The default "no" fails the pattern, so the box must be ticked; a Pattern constraint must match
   * the whole value, so only exactly "yes" passes.
   */
  @Checkbox
  @Pattern(regexp = "yes", message = "{ipo.understands_potential_loss}")
  var understandPotentialLoss = "no"

  /**
   * These JavaBean-style setters, with the getters below, expose the vars under get/set names.
   */
  def setNetWorth(netWorth: String) {
    this.netWorth = netWorth
  }

  def setBankBalance(bankBalance: String) {
    this.bankBalance = bankBalance
  }

  def setAnnualIncome(annualIncome: String) {
    this.annualIncome = annualIncome
  }

  def setUnderstandPotentialLoss(understandPotentialLoss: String) {
    this.understandPotentialLoss = understandPotentialLoss

  }

  @Hidden
  override def getOnetime = onetime

  @Hidden
  override def getCustom_amount = custom_amount

  /**
   * An empty amount fails here, giving the select-or-enter-amount message.
   */
  @Hidden
  @Size(min = 1, message = "{ipo.select_enter_amount}")
  override def getAmount = amount

  @Hidden
  override def getBuyToday = buyToday
  

  /**
   * Unlike the other inherited fields, the day of month is shown as a select.
   */
  @Select
  override def getDayOfMonth = dayOfMonth

  @Hidden
  override def getSource = source
  
  @Hidden
  override def getOfferId = offerId

  @Hidden
  override def getProspectusShown = prospectusShown
  
  /**
   * Includes the amount and the suitability answers, but none of the hidden offer fields.
   */
  override def toString(): String = "{Amount: " + amount + ", netWorth: " + netWorth + ", bankBalance: " + bankBalance + ", income: " + annualIncome + ", check: " + understandPotentialLoss + "}"
  
  def getUnderstandPotentialLoss = understandPotentialLoss

  def getAnnualIncome = annualIncome

  def getBankBalance = bankBalance

  def getNetWorth = netWorth

  
}

object AllocatedReserveDto {
  // Suitability fields are only validated when the offer asks for them
  def fieldsToValidate(offer: CacheableOffer) = 
    // hasSuitability is optional; None counts as false. Example: Some(true) gives all five field
    // names, while None or Some(false) gives only "amount".
    if (offer.hasSuitability getOrElse false)
      List("amount", "netWorth", "bankBalance", "annualIncome", "understandPotentialLoss")
    else
      List("amount")
}
