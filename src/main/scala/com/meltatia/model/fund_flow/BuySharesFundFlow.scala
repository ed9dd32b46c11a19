/*
 * Splits a purchase amount across an ordered list of fund sources, drawing from each in turn until
 * the total is covered. createFundRequests passes each source to a helper for its kind, which caps
 * the draw by the source's optional maximum and the amount still owed. When a buy order is
 * present, each helper also records debits against it; without one, the helpers only compute
 * amounts. Any amount still owed after the last source raises InsufficientFundsException.
 */
package com.meltatia.model
package fund_flow

import ach.AchFundRequest
import user.NormalUser
import invoice.BuyOrder
import user.behavior.InsufficientFundsException
import com.meltatia.util.Money
import com.meltatia.model.enums.{FundRequestSubType, FundRequestState}
import FundRequestSubType._
import FundRequestState._

class BuySharesFundFlow(user: NormalUser, buyOrder: Option[BuyOrder]) extends FundFlow
    {
        def createFundRequests(amount: Money, fundSources: Seq[FundSource]): List[FundSourceAndAmount] =
        {
            var amountRemaining: Money = amount
            var amountFromSources: List[FundSourceAndAmount] = Nil

            /* Cycle through the selected fund sources, until amount is met. */
            for (fundSource <- fundSources)
            {
                // Once the amount is covered, later sources are skipped and get no entry in the
                // result.
                if (amountRemaining > Money.zero)
                {
                    val amountFromSource: Money = fundSource match
                    {
                        case Cash(maxAmount)                   => {
                            fundFromCashAccount(maxAmount, amountRemaining)
                        }
                        case Bank(maxAmount, bankAccountId)    => {
                            fundFromBankAccount(maxAmount, amountRemaining)
                        }
                        case IncomingAchSource(maxAmount, ach) => {
                            fundFromIncomingAch(maxAmount, amountRemaining, ach)
                        }
                        case CreditCard(maxAmount, cardId)     =>  {
                            fundFromCreditCard(maxAmount, amountRemaining)
                        }
                        // Any FundSource kind not matched above aborts the whole split, even if
                        // earlier sources already produced amounts or debits.
                        case _                                 => {
                            throw new UnsupportedOperationException(
                                "unsupported FundSource, %s".format(fundSource))
                        }
                    }

                    // Prepending is constant-time; the list is reversed at the end so results
                    // follow the order of fundSources.
                    amountFromSources ::= new FundSourceAndAmount(fundSource, amountFromSource)
                    amountRemaining -= amountFromSource
                }
            }

            // Example: amount 100 with a single Cash source and a balance of 60 draws 60, leaving
            // 40, so this throws.
            if (amountRemaining > Money.zero)
            {
                throw new InsufficientFundsException
            }

            amountFromSources.reverse
        }

        protected def fundFromCreditCard(maxAmount: Option[Money], amountRemaining: Money): Money =
        {
            // With no maxAmount this takes all that remains; e.g. max 30 with 50 remaining gives
            // 30, and max 80 gives 50.
            val requestedAmount = List(maxAmount.getOrElse(amountRemaining),
                amountRemaining).min

            if (buyOrder.isDefined)
            {
                val debit = buyOrder.get.createPaymentCardDebit(requestedAmount)

                // The cash account debit points back to the card debit through
                // triggerFundRequestId.
                buyOrder.get.createCashAccountDebit(requestedAmount,
                    fundRequestType=CashSharesBuy,
                    triggerFundRequestId=Option(debit.id))
            }

            requestedAmount
        }

        protected def fundFromBankAccount(maxAmount: Option[Money], amountRemaining: Money): Money =
        {
            val requestedAmount = List(maxAmount.getOrElse(amountRemaining),
                amountRemaining).min

            if (buyOrder.isDefined)
            {
                val debit = buyOrder.get.createAchDebit(requestedAmount)

                buyOrder.get.createCashAccountDebit(requestedAmount,
                    fundRequestType=CashSharesBuy,
                    triggerFundRequestId=Option(debit.id))
            }

            requestedAmount
        }

        protected def fundFromCashAccount(maxAmount: Option[Money], amountRemaining: Money): Money =
        {
            // When maxAmount is None it defaults to the available balance rather than the amount
            // remaining, so the draw never exceeds the balance. With maxAmount 80, a balance of 50
            // and 100 remaining, the draw is 80, which is above 50, so it throws.
            val availableCashBalance = user.availableCashBalance
            val requestedAmount = List(maxAmount.getOrElse(availableCashBalance),
                amountRemaining).min
            if (requestedAmount > availableCashBalance)
            {
                throw new InsufficientFundsException
            }

            if (buyOrder.isDefined)
            {
                // Created already in the completed state with no trigger request, unlike the card,
                // bank and ACH debits.
                buyOrder.get.createCashAccountDebit(requestedAmount,
                    fundRequestType=CashSharesBuy,
                    initialState=completed)
            }

            requestedAmount
        }

        protected def fundFromIncomingAch(maxAmount: Option[Money], amountRemaining: Money, achFundRequestId: String): Money =
        {
            // The .get throws if no ACH request has this id.
            val ach = AchFundRequest.find(achFundRequestId).get
            val requestedAmount = List(maxAmount.getOrElse(ach.dollarAmount),
                amountRemaining).min
            if (requestedAmount > ach.dollarAmount)
            {
                throw new InsufficientFundsException
            }

            if (buyOrder.isDefined)
            {
                // Linked to the incoming ACH request and created in the ready state.
                buyOrder.get.createCashAccountDebit(requestedAmount,
                    triggerFundRequestId=Some(achFundRequestId),
                    fundRequestType=CashSharesBuy,
                    initialState=ready)
            }

            requestedAmount
        }
    }
