/*
 * Immutable record of reserved and allocated money, allocated shares, and participant count.
 */
package com.meltatia.job.allocation

import com.meltatia.util.{Shares, Money}

case class IpoAllocation(reservationAmount : Money, allocatedAmount : Money,  allocatedShares : Shares, participantCount: Int)
