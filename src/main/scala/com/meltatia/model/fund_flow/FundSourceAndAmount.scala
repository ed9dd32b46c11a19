/*
 * Pairs a fund source with the amount a fund flow takes from it.
 */
package com.meltatia.model.fund_flow

import com.meltatia.util.Money

case class FundSourceAndAmount(source: FundSource, amount: Money)
