package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.ipo.IpoFixture._
import com.meltatia.job.allocation.{IpoAllocation, ReservationAmount}
import com.meltatia.job.allocation.message.{SplitAllocationMessage, SplitAllocationResultsMessage}
import com.meltatia.queue.camel.consumer.allocation.SplitAllocationEndPoint
import com.meltatia.util.{Money, Price, Shares, TimeSource}

/** The split-allocation step: minimums first, then 10-dollar levels while the pool lasts, the last level shared. */
class AllocationArithmeticTest {

  /** A priced offer of `shares` at `price`, split over the given (amount -> participants). */
  def split(shares: Long, price: String, reservations: (String, Int)*): (String, Map[Money, IpoAllocation]) = {
    val o = ipoOffer(shares)
    onOffer(o.id) { a =>
      a.setPricingDate(Some(TimeSource.newDateTime))
      a.createIpoPrice(Price(price), a.getPricingDateOrFail)
    }
    dropBaldurEvent(o.id)
    val org = offer(o.id).organization.id
    val msg = SplitAllocationMessage(reservations.map(r => ReservationAmount(Money(r._1), r._2)).toList, Some(org))
    val result = new SplitAllocationEndPoint().executeImpl(msg.toJson).asInstanceOf[SplitAllocationResultsMessage]
    (o.id, result.allocations.map(a => a.reservationAmount -> a).toMap)
  }

  def assertAllocated(a: IpoAllocation, dollars: String, shares: String) {
    assertEquals(Money(dollars), a.allocatedAmount)
    assertEquals(Shares(shares), a.allocatedShares)
  }

  @Test def theLastLevelIsSharedEquallyAmongThoseStillReaching() {
    // 101 shares at 5.00 is 505: 300 of minimums, ten full levels of 2 x 10, then 5 shared by the two
    val (_, by) = split(101L, "5.00", "100.00" -> 1, "250.00" -> 2)
    assertAllocated(by(Money("100.00")), "100.00", "20")
    assertAllocated(by(Money("250.00")), "202.50", "40.5")
  }

  @Test def minimumsBeyondThePoolShareItEvenly() {
    // 30 shares at 10.00 is 300, less than 4 minimums of 100
    val (_, by) = split(30L, "10.00", "250.00" -> 4)
    assertAllocated(by(Money("250.00")), "75.00", "7.5")
  }

  @Test def aSecondRunReusesTheStoredAllocationGroup() {
    val (id, first) = split(100L, "10.00", "250.00" -> 1)
    val org = offer(id).organization.id
    val again = new SplitAllocationEndPoint().executeImpl(SplitAllocationMessage(List(ReservationAmount(Money("250.00"), 5)), Some(org)).toJson)
      .asInstanceOf[SplitAllocationResultsMessage]
    assertEquals(3, count("select count(*) from ipo_allocations where offer_id = ?", id))
    assertEquals(Money("250.00"), again.allocations.find(_.reservationAmount == Money("250.00")).get.allocatedAmount)
  }
}
