/*
 * Holds one buy account's view: its offer, page set, balance, pending invoice summaries and
 * optional monthly schedule.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model._
import account.Balance
import aip.AmountAndSchedule
import invoice.InvoiceSummary

case class AccountSummary(offerId: String, pageSetUuid: String, balance: Balance, pendingActions: List[InvoiceSummary], monthlyAmountAndSchedule: Option[AmountAndSchedule] = None)
