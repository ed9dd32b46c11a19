/*
 * Builds a normal user's balance accumulators, all amounts and share counts starting at zero: one
 * for the user's cash account, one for the debt account, and one for each account tied to a plan
 * the user participates in. The plan query runs first, because its map of plan id to state both
 * feeds the account query and supplies each plan account's state.
 */
package com.meltatia.model
package user
package accessor

import com.meltatia.model.account._
import com.meltatia.model.enums._
import com.meltatia.model.querulous.Querulous
import com.meltatia.util._

trait NormalUserBalances extends UserBalances {
  protected def user: NormalUser

  def accumulators: List[Accumulator] = {
    // plan id -> plan state for every plan the user participates in
    val plans: Map[String, PlanState] = (
      Querulous.select("select p.id, p.state from plans p, plan_participants pp where pp.plan_id = p.id and pp.user_id = ?",
                       user.id) {
        result => result.getString(1) -> PlanState.valueOf(result.getString(2))
      }
    ).toMap

    // Each returned account takes its plan's state from the map above, keyed by the row's plan_id.
    val planAccumulators: List[Accumulator] = Querulous.select("select id, plan_id, organization_id, type from accounts where plan_id in ( ? )",
                                                               plans.keys) {
      result =>
        val accountId = result.getString("id")
        val planState = plans.get(result.getString("plan_id")).get
        val organizationId = result.getString("organization_id")
        val accountType = AccountType.fromString(result.getString("type"))
        Accumulator(accountId, planState, accountType, false, false, organizationId,
          Money(0), Money(0), Money(0), Money(0),
          Shares(0), Shares(0), Shares(0), Shares(0))
    }.toList

    // Typed as String so this null fills the organization id parameter of the cash and debt
    // accumulators.
    val nullOrganizationId: String = null
    val cashAccumulator = Accumulator(user.cashAccount.id, null, enums.AccountType.cash, true, false, nullOrganizationId,
      Money(0), Money(0), Money(0), Money(0),
      Shares(0), Shares(0), Shares(0), Shares(0))

    val debtAccumulator = Accumulator(user.debtAccount.id, null, enums.AccountType.debt, false, true, nullOrganizationId,
      Money(0), Money(0), Money(0), Money(0),
      Shares(0), Shares(0), Shares(0), Shares(0))

    // Cash comes first, then debt, then plan accounts in query order.
    cashAccumulator :: debtAccumulator :: planAccumulators
  }
}

object NormalUserBalances
