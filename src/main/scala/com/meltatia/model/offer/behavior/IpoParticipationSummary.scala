/*
 * Result of the participation query: reservation count and total reserved money.
 */
package com.meltatia.model.offer.behavior

import com.meltatia.util.Money

case class IpoParticipationSummary(val participants: Int, val totalReserved: Money)
