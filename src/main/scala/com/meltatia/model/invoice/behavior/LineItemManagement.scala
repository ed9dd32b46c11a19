/*
 * Creates line items of several kinds for the invoice supplied by the class that mixes this in,
 * filling in amount, payer and requested amount before each save(). Only the one-time purchase and
 * one-time sale factories go on to create transactions, and only after the item is saved. The IPO
 * reservation, cash deposit and cash withdrawal factories store the credit form of the amount they
 * are given.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.util.{Shares, TimeSource, Money}
import com.meltatia.model.invoice._
import com.meltatia.model.LObject

trait LineItemManagement {

  // Require concrete class to provide this
  protected def invoice: Invoice

  /**
   * Zero is accepted and only negative amounts are rejected; the payer always comes from the
   * invoice owner rather than from a parameter.
   */
  def createOneTimePurchaseLineItem(amount: Money): OneTimePurchaseLineItem = {
    require( amount.amount >= 0 )
    val lineItem: OneTimePurchaseLineItem = new OneTimePurchaseLineItem
    lineItem.invoice = invoice
    lineItem.amount = Some(amount)
    lineItem.payer = invoice.owner
    lineItem.userRequestedAmount = Some( amount )
    lineItem.customPlan = true
    lineItem.save()

    lineItem.createTransactions()
    lineItem
  }

  /**
   * userRequestedAmount defaults to 0, so when it is omitted the item stores Some of zero rather
   * than None; no sign check is made on either amount.
   */
  def createYearlyFirstPurchaseFeeLineItem( 
    payer: LObject, amount: Money, userRequestedAmount: Money =  0 ): YearlyFirstPurchaseFeeLineItem = {

    val lineItem: YearlyFirstPurchaseFeeLineItem = new YearlyFirstPurchaseFeeLineItem
    lineItem.invoice = invoice
    lineItem.amount = Some(amount)
    lineItem.payer = payer
    lineItem.userRequestedAmount = Some( userRequestedAmount)
    lineItem.customPlan = false
    lineItem.save()

    // No transactions created
    lineItem
  }

  def createIpoReservationLineItem(payer: LObject, amount: Money): IpoReservationLineItem ={
    // Unlike the deposit and withdrawal factories, this one rejects zero as well as negative
    // amounts before converting with asCredit.
    require( amount.amount > 0 )

    val lineItem: IpoReservationLineItem = new IpoReservationLineItem
    lineItem.amount = Some(amount.asCredit)
    lineItem.userRequestedAmount = Some(amount.asCredit)
    lineItem.invoice = invoice
    lineItem.payer = payer
    lineItem.save()
    // No transactions created
    lineItem
  }

  def createCashDepositLineItem(payer: LObject, amount: Money): CashDepositLineItem ={
    val lineItem: CashDepositLineItem = new CashDepositLineItem
    lineItem.amount = Some(amount.asCredit)
    lineItem.userRequestedAmount = Some(amount.asCredit)
    lineItem.invoice = invoice
    lineItem.payer = payer
    lineItem.save()
    // No transactions created
    lineItem
  }

  /**
   * As with the deposit, asCredit is applied to the given amount with no sign check.
   */
  def createCashWithdrawalLineItem(payer: LObject, amount: Money): CashWithdrawalLineItem ={
    val lineItem: CashWithdrawalLineItem = new CashWithdrawalLineItem
    lineItem.amount = Some(amount.asCredit)
    lineItem.userRequestedAmount = Some(amount.asCredit)
    lineItem.invoice = invoice
    lineItem.payer = payer
    lineItem.save()
    // No transactions created
    lineItem
  }

  def createOneTimeSaleLineItem(shareAmount: Shares, payer: Option[LObject] = None
    ): com.meltatia.model.invoice.OneTimeSaleLineItem = {

    val lineItem: OneTimeSaleLineItem = new OneTimeSaleLineItem
    lineItem.shareAmount = Some( shareAmount )
    lineItem.invoice = invoice
    // When payer is None the payer field is simply left unset.
    payer.map( payerObj => { lineItem.payer = payerObj } )
    lineItem.save()
    // The saved item is also added to the invoice's in-memory allLineItems collection.
    invoice.allLineItems.add( lineItem )

    // Transactions are stamped with the current time from TimeSource rather than left without an
    // effective time.
    lineItem.createTransactions( effectiveTime = Some( TimeSource.newDateTime))
    lineItem
  }
}
