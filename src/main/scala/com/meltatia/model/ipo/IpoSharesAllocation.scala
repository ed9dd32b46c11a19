/*
 * Stores IPO allocation results as rows tied to an offer and a price, one row per reservation
 * amount, with rows from one batch sharing a group id. createSharesAllocations saves a batch of
 * IpoAllocation values under a freshly generated group id. findByGroup and ipoAllocations read a
 * group back keyed by the offer's reservation amounts, and findGroupIdFromOffer finds a group from
 * an offer id. Both readers take the offer from the group's first row.
 */
package com.meltatia.model.ipo

import javax.persistence._
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import com.meltatia.util.{Shares, Money, IdFactory}
import com.meltatia.model.hibernate.Crud
import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "ipo_allocations")
class IpoSharesAllocation extends LObjectExtended {

    @BeanProperty
    @Column(name = "group_id")
    var groupId: String = _

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "offer_id")
    var offer: AllocatedOffer = _

    /**
     * This is the matching key for both readers, which compare it with the offer's reservation
     * amounts; createSharesAllocations always sets it to Some.
     */
    @BeanProperty
    @Column(name = "reservation_amount")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var reservationAmount: Option[Money] = None

    @BeanProperty
    @Column(name = "allocated_amount")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var allocatedAmount: Option[Money] = None

    @BeanProperty
    @Column(name = "allocated_shares")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    var allocatedShares: Option[Shares] = None

    @BeanProperty
    @Column(name = "participant_count")
    var participantCount: Int = _

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ipo_price_id")
    var price: IpoPrice = _

}

object IpoSharesAllocation extends Crud[IpoSharesAllocation] with IdFactory {

    def createSharesAllocations(ipoOffer: AllocatedOffer,
                                ipoAllocations: List[IpoAllocation],
                                price: IpoPrice): List[IpoSharesAllocation] = {
        // all allocations created together share one group id
        val groupId = IpoSharesAllocation.generateId
        // Each row is saved as soon as it is built, and the result keeps the input order. An empty
        // input saves nothing and returns an empty list, though a group id is still generated.
        ipoAllocations.map { a =>
            val sharesAllocation = new IpoSharesAllocation()
            sharesAllocation.groupId = groupId
            sharesAllocation.offer = ipoOffer
            sharesAllocation.reservationAmount = Some(a.reservationAmount)
            sharesAllocation.allocatedAmount = Some(a.allocatedAmount)
            sharesAllocation.allocatedShares = Some(a.allocatedShares)
            sharesAllocation.participantCount = a.participantCount
            sharesAllocation.price = price
            sharesAllocation.save()
            sharesAllocation
        }
    }

    /**
     * Every reservation amount of the offer becomes a key, whether or not a row matches it. For
     * example, offer amounts 100 and 500 with a row only for 500 give Map(100 -> None, 500 ->
     * Some(row)). If two rows share an amount, find keeps the first one.
     */
    def findByGroup(groupId: String): Map[Money, Option[IpoSharesAllocation]] = {

        val allocations = IpoSharesAllocation.findAllByProperty(("groupId", groupId))
        allocations.length > 0 match {
            case true => {
                val offer: AllocatedOffer = allocations.head.offer
                val amounts = offer.reservationAmounts.sortBy {
                    amount => amount
                }
                amounts.map {
                    amount =>
                        amount -> allocations.find {
                            allocation => allocation.reservationAmount.get == amount
                        }
                }.toMap
            }
            // An unknown group id gives an empty map rather than failing on allocations.head.
            case false => Map()
        }
    }

    /**
     * Returns the offer's amounts in ascending order, rebuilt as IpoAllocation values. A missing
     * row, or a row with an empty field, yields zero money, zero shares or a participant count of
     * zero, so the list always has one entry per offer amount.
     */
    def ipoAllocations(groupId: String): List[IpoAllocation] = {
        val allocations = IpoSharesAllocation.findAllByProperty(("groupId", groupId))
        allocations.length > 0 match {
            case true => {
                val offer: AllocatedOffer = allocations.head.offer
                val amounts = offer.reservationAmounts.sortBy {
                    amount => amount
                }
                amounts.map {
                    amount =>

                        allocations.find {
                            allocation => allocation.reservationAmount.get == amount
                        } match {
                            case Some(ipoAllocation) => IpoAllocation(amount,
                                ipoAllocation.allocatedAmount.getOrElse(Money.zero),
                                ipoAllocation.allocatedShares.getOrElse(Shares(0)),
                                ipoAllocation.participantCount)
                            case None =>
                                IpoAllocation(amount,
                                    Money.zero,
                                    Shares(0),
                                    0)
                        }
                        }

            }
            // No rows for the group gives an empty list.
            case false => List()
        }
    }

    /**
     * Only the first row the query returns is used, so if an offer has rows in several groups,
     * which id comes back depends on that query's order.
     */
    def findGroupIdFromOffer(offerId: String): Option[String] = {
        val head = IpoSharesAllocation.findAllByProperty("offer.id" -> offerId).headOption
        if (head.isDefined) Some(head.get.groupId) else None
    }

}
