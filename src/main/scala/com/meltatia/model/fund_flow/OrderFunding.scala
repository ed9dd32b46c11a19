package com.meltatia.model.fund_flow

import collection.immutable
import com.meltatia.util.Formatting
import com.meltatia.util.Money

case class OrderFunding(amount : Money = Money(0), funded : Money = Money(0), sources : immutable.List[FundSourceAndAmount] = Nil) extends Formatting {
	/**
	 * Responsible for producing a more readable version of the object
	 * than the auto-generated version. The funding sources are listed as a
	 * comma-delimited string in the format of "Source:$xx.xx"
	 */
	override def toString : String = {
		"Amount: %s, Funded: %s, Sources: %s".format(
			amount.toCurrencyString,
			funded.toCurrencyString,
			sources.map (fsa => "%s:%s".format(fsa.source.toDisplayString, fsa.amount.toCurrencyString)).mkString(", "))
	}
	
	/**
	 * Determine the total amount that was funded from cash
	 */
	def fromCash : Money = sources.filter (_.source.isInstanceOf[Cash]).foldLeft(Money(0))(_ + _.amount)

	/**
	 * Determine the total amount that was funded from bank accounts
	 */
	def fromBankAccounts : Money = sources.filter (_.source.isInstanceOf[Bank]).foldLeft(Money(0))(_ + _.amount)

	/**
	 * Determine the total amount that was funded from credit cards
	 */
	def fromCreditCards : Money = sources.filter (_.source.isInstanceOf[CreditCard]).foldLeft(Money(0))(_ + _.amount)
}

object OrderFunding {
	/**
	 * Use the list of funding sources to determine how much can be funded. Return an OrderFunding object with
	 * the amount that was funded and mappings to the funding sources. 
	 */
	def fromSources(amount : Money, sources : immutable.List[FundSource]) : OrderFunding = {
		/**
		 * Recursive funding function that determines how much of the given amount can be funded using the specified sources 
		 */
		def fundFromSources(amount : Money, sources : immutable.List[FundSource]) : Tuple2[Money, immutable.List[FundSourceAndAmount]] = {
			amount > 0 match {
				case true =>
					sources.headOption match {
						case Some(source) =>
							// Determine how much can be pulled from this source
							val sourceMaximumAmount = source.maxAmount.getOrElse(Money(Int.MaxValue))
							
							// A positive remainder means this source's maximum falls short, so all
							// of it is taken and the rest passes to the next source. Example: $100
							// with maxima $30 then none gives $30 and $70.
							amount - sourceMaximumAmount match {
								case remain if remain > 0 =>
									// The entire balance will be used and more is needed
									val fundingFromThisSource = FundSourceAndAmount(source, sourceMaximumAmount)
									// This recursion is not tail-recursive, so stack depth grows
									// with the number of sources drawn on.
									val (fundedFromOthers, othersSources) = fundFromSources(remain, sources.tail)
									(fundingFromThisSource.amount + fundedFromOthers, fundingFromThisSource :: othersSources)
								// A maximum equal to or above the amount covers the rest, and
								// later sources are left out of the result.
								case _ =>
									// This source provides the necessary funding
									(amount, immutable.List(FundSourceAndAmount(source, amount)))
							}
						// Running out of sources leaves funded below the requested amount.
						case None =>
							// There are no sources that can provide funding
							(Money(0), Nil)
					}
				// Zero or negative amounts produce no funding entries.
				case false => 
					// No funding needed
					(Money(0), Nil)
			}
		}

		val (fundedAmount, fundSources) = fundFromSources(amount, sources)
		return OrderFunding(amount, fundedAmount, fundSources)
	}
}
