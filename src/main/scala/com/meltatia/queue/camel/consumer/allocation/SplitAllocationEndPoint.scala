package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.queue.message.OrgMessage
import com.meltatia.job.allocation.message.{SplitAllocationResultsMessage, SplitAllocationMessage}
import com.meltatia.queue.camel.consumer.EndPointException
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.enums.QProcessType
import com.meltatia.model.ipo.{IpoSharesAllocation, IpoPrice}
import com.meltatia.util.{Money, Shares, Jsonable}
import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.util.DimensionlessValue._
import java.util.HashMap
import scala.collection.JavaConversions._

/**
 * SplitAllocationEndPoint class
 */
class SplitAllocationEndPoint extends FailSafeJobEndPoint[SplitAllocationMessage] {
  /**
   * IPO allocation calculation for a Shares offering
   *
   *
   * @return the allocation results message
   */
  def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)

    var offer: AllocatedOffer = null
    var price: IpoPrice = null
    info("split-allocation: calculating the allocation per requested level")
    //check to see if the calculation have been made and return those results instead
    Hibernate.txReadOnly {

      // Both lookups use .get and throw if the organization has no offer or no price.
      offer = AllocatedOffer.findByProperty("organization.id" -> message.orgId.get).get

      price = IpoPrice.findByProperty("organization.id" -> message.orgId.get).get

      val previousAllocation = IpoSharesAllocation.findAllByProperty("offer.id" -> offer.id)
      if(previousAllocation.nonEmpty){
        val existingAllocations = IpoSharesAllocation.ipoAllocations(previousAllocation.head.groupId)
        info("split-allocation: found existing allocation values")
        // This return inside the transaction closure exits executeImpl, so a rerun for the same
        // offer reuses the stored group's allocations instead of recalculating.
        return SplitAllocationResultsMessage(existingAllocations,previousAllocation.head.groupId, message.pid)
      }
    }

    val pricePerShare = price.price.get
    val sharesAvailable: Shares = offer.sharesAvailable.longValue
    // The pool is the price times the shares available; for example, 20 per share and 1,000 shares
    // gives 20,000.
    var dollarsRemaining:Money  = (pricePerShare * sharesAvailable)


    val precision = new Money(BigDecimal(".001"))
    val allocationsByAmount:java.util.Map[Money, Money] = new HashMap()

    //setting the initial/min allocation
    val minAllocation = offer.minimumDollarAmount.getOrElse(Money.zero)
    // Every requested level starts at the minimum. Duplicate reservation amounts share one key, so
    // the later entry overwrites the earlier one.
    message.numberOfReservationsByAmount.foreach(r=> allocationsByAmount.put(r.reservationAmount, minAllocation))

    val participants:Int = message.numberOfReservationsByAmount.foldLeft(0){(sum,amt) => sum + amt.participantCount}
    val valueOfMinAllocation = minAllocation * participants
    // If the minimums exceed the pool, the pool is split evenly across participants instead, the
    // remainder falls below precision and the loop makes no further allocation.
    if (valueOfMinAllocation > dollarsRemaining) {
      val evenShare = dollarsRemaining / participants
      message.numberOfReservationsByAmount.foreach(r=> allocationsByAmount.put(r.reservationAmount, evenShare))
      dollarsRemaining -= evenShare * participants
    }
    else dollarsRemaining -= valueOfMinAllocation

    // iterate through the allocation levels until there is no remaining money or no interested participants
    val increment: Money = 10
    var currentLevel = minAllocation
    // This starts at 1 only so the first pass runs.
    var participantsAtLevel = 1
    // The loop stops when at most a tenth of a cent remains or when no reservation reaches the
    // current level.
    while (dollarsRemaining > precision && participantsAtLevel > 0){
      currentLevel += increment

      debug("split-allocation: processing allocation level => %s.  %s dollars remaining.".format(currentLevel.toString, dollarsRemaining.toString))

      //all participants that have a reservation amount greater than or equal to the current level
      val reservationsAtLevel = message.numberOfReservationsByAmount.filter(_.reservationAmount >= currentLevel)
      participantsAtLevel = reservationsAtLevel.foldLeft(0){(sum,res) => sum + res.participantCount}
      // Each pass adds 10 per participant, so 35 participants need 350.
      val incrementalAllocation = increment * participantsAtLevel

      //determine if the allocation is completed at this level(amount remaining is greater than 0)
      // or is only partially funded
      if(incrementalAllocation <= dollarsRemaining) {
        debug("split-allocation: allocation level completed.  %d participants at this level.".format(participantsAtLevel))

        //if funded, increase the allocation value for the participant group
        reservationsAtLevel.foreach((amount) => {
          // The key is always present here, because every filtered reservation was seeded with the
          // minimum above.
          val allocation = allocationsByAmount.get(amount.reservationAmount)
          allocationsByAmount.put(amount.reservationAmount, allocation + increment)
        })
        //reduce the number of available dollars
        dollarsRemaining -= incrementalAllocation
      }
      else  {
        //determine the allocation increment value the remaining amount of dollars
        // will support
        val lastIncrement = dollarsRemaining / participantsAtLevel
        val partialAllocation = lastIncrement * participantsAtLevel

        //reduce the number of available dollars
        dollarsRemaining -= partialAllocation
        debug("split-allocation: insufficient dollars remain.  level will only be partially allocated.  funding %s of %s.  %s dollars remaining.  %d participants at this level.".format(
          partialAllocation.toString, incrementalAllocation.toString, dollarsRemaining,participantsAtLevel))

        //if partially funded, increase the allocation value by the incremental value
        //remaining
        reservationsAtLevel.foreach((amount) => {
          val allocation = allocationsByAmount.get(amount.reservationAmount)
          allocationsByAmount.put(amount.reservationAmount, allocation + lastIncrement)
        })
      }
    }

    //map the allocation totals to a shares amount based on the price per share
    val allocations:List[IpoAllocation] = allocationsByAmount.map{case (reservationAmount, allocatedAmount) =>
      // Dollars are converted to shares at the offer price; for example, 200 at 20 gives 10.
      val allocatedShares:Shares = allocatedAmount / pricePerShare
      //get the number of participants for the requested reservation amount
      val participantCount = message.numberOfReservationsByAmount.filter(_.reservationAmount == reservationAmount).head.participantCount
      IpoAllocation(reservationAmount, allocatedAmount, allocatedShares, participantCount)
    }.toList

    val sharesAllocation = Hibernate.txReadWrite {

      // Management's reservation amounts that are absent from the message get a zero row, so every
      // level is stored.
      val allocationsForAllReservationAmounts = AllocatedOffer.offer2management(offer).reservationAmounts.map{ reserveAmount =>
        allocations.find(_.reservationAmount == reserveAmount)
          .getOrElse(new IpoAllocation(reserveAmount, Money.zero, new Shares(0), 0))
      }
      IpoSharesAllocation.createSharesAllocations(offer, allocationsForAllReservationAmounts, price)
    }

    if(isInfoEnabled) {
      info("split-allocation: allocations completed")
      allocations.foreach(a => info("\t%s".format(a.toString)))
    }

    //return the allocation totals
    SplitAllocationResultsMessage(allocations, sharesAllocation.head.getGroupId, message.pid)
  }

  def parameterDependant = true

  def processType: QProcessType = QProcessType.allocation_calculation

  def createMessage(pid: String, organizationId: String, json: String): SplitAllocationMessage = {
    if(json != null) {
      val msg: SplitAllocationMessage = unmarshallMessage(json)

      // The organization and pid come from the arguments, replacing any values in the JSON.
      SplitAllocationMessage(msg.numberOfReservationsByAmount, orgId = Some(organizationId), pid = Some(pid))
    }
    else{
      throw new EndPointException("Split Allocation job is missing required parameters!")
    }
  }

  /**
   * Unmarshalling the Camel message will send the inbound message to the
   * correct <code>SplitAllocationMessage</code>.
   *
   * @param message JSON formatted message string
   * @return SplitAllocationMessage
   */
  override def unmarshallMessage(message: String) = Jsonable.unmarshall[SplitAllocationMessage](message).get

  /**
   * Unmarshalls the reply message.
   *
   * @param m JSON formatted message string
   * @return Reply Reply message
   */
  def unmarshallResponse(m: String): SplitAllocationResultsMessage = {
    Jsonable.unmarshall[SplitAllocationResultsMessage](m).getOrElse(null)
  }
}
