/*
 * Handles an allocation job for one organization: it releases the organization's IPO reservation
 * invoices in batches and turns each into an executed buy order, then buys any residual executed
 * shares as a plan-investment order. It returns a message asking for the trade info to be
 * finalized. executeImpl drives the batch loop, and releaseInvoicesAndCreateBuyOrders handles one
 * batch inside the caller's read-write transaction. The queue process is checked after each batch
 * and before each reservation, so a user stop ends the run early. createMessage and the unmarshall
 * methods convert JSON to and from the message types.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.job.AllocationException
import com.meltatia.job.allocation.message.{FinalizeTradeInfoMessage, AllocateMessage}
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.enums.{InvoiceState, QProcessState, QProcessType, IpoOfferState}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.{BuyOrder, IpoReservationOrder}
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.organization.Organization
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.queue.QProcess
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.user.NormalUser
import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.Shares._
import com.meltatia.util.Jsonable
import org.hibernate.criterion.Restrictions

import scala.collection.JavaConversions._

class AllocateEndPoint extends FailSafeJobEndPoint[AllocateMessage] {

  override def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    info("allocate: receiving AllocateMessage =>  %s".format((message.allocations.map(_.toString) mkString ", ")))
    val orgId = message.orgId.get

    // Fails with AllocationException before any batch runs unless the organization has an
    // AllocatedOffer in the windowClosed state; that offer's id is later stamped on the residual
    // order.
    val offerId = Hibernate.txNestable {
      val organization = Organization.find(orgId) getOrElse(throw new AllocationException( "Can't find organization: %s".format(orgId)))
      val offer = organization.getOffers.filter(_.isInstanceOf[AllocatedOffer]).map(_.asInstanceOf[AllocatedOffer]).find(_.getState == IpoOfferState.windowClosed) getOrElse(throw new AllocationException("Can't find the allocated offer in the windowClosed state for the organization: %s".format(orgId)))
      offer.id
    }

    // With a batch of 1, each loop pass commits at most one reservation in its own transaction, so
    // progress and stop checks are per invoice.
    val batchSize = 1
    var finished = false;
    var entriesProcessed = 0;

    while (!finished) {
      Hibernate.txReadWrite {

        val offer = AllocatedOffer.findByOrganizationId(message.orgId.get)

        val sql = "select id from invoices where type = ? and state IN ( ? ) and organization_id = ? limit ?"
        val invoiceType = classOf[IpoReservationOrder]
        // The query has no offset, so the loop moves forward only because processed invoices leave
        // the allocatable states.
        val ids = Querulous.select(sql, invoiceType.getSimpleName, offer.allocatableInvoiceStates.map(_.toString), message.orgId.get, batchSize) {
          row => row.getString(1)
        }.toList

        releaseInvoicesAndCreateBuyOrders(message, ids)
        // The loop ends on the first empty batch; that pass still records progress.
        finished = ids.isEmpty
        entriesProcessed += ids.size
        val process: QProcess = QProcess.find(message.pid.get).get
        if (QProcessState.stopped == process.state) {
          // Returning null yields no finalize message and skips the residual order below.
          return null; // Stopped by user during allocation run
        }
        process.updateProgress("%d entries processed.".format(entriesProcessed))
      }
    }

    Hibernate.txReadWrite {
      val tradeInfo = TradeInfo.find(message.tradeInfoId).get
      // Residual shares are executed minus allocated, e.g. 1000 executed and 980 allocated leaves
      // 20; a linked plan-investment order stops a second purchase.
      val piaShares = tradeInfo.sharesExecuted.get - tradeInfo.shares.get
      if (piaShares > 0 && !Option(tradeInfo.planInvestmentOrderId).isDefined) {
        val price = tradeInfo.price.get
        debug("Creating PIA buy order for residual %s shares at price $%s".format(piaShares.toString, price.toString))

        // Cost is rounded to cents, e.g. 20 shares at 10.125 gives 202.50.
        val piaCost = (piaShares * price).round(2)
        val buyPIAOrder = AccountingUser.planInvestment.buyPiaShares(orgId, piaCost)
        buyPIAOrder.offerId = offerId

        buyPIAOrder.executeForIpo(message.tradeInfoId, piaCost, piaShares)
        tradeInfo.setPlanInvestmentOrder(buyPIAOrder)
      }
    }

    new FinalizeTradeInfoMessage(message.tradeInfoId, message.orgId, message.pid)
  }

  def releaseInvoicesAndCreateBuyOrders(message: AllocateMessage, ids: List[String]) {
    if (!ids.isEmpty) {
      /*
       * Key each allocation by its reservation amount so it's easier to look up per reservation.
       */
      val allocationMap = message.allocations.map(allocation => allocation.reservationAmount -> allocation).toMap

      val offer = AllocatedOffer.findByOrganizationId(message.orgId.get)

      val invoiceIds = ids.toArray[AnyRef]
      val acceptableInvoiceStates = offer.allocatableInvoiceStates.toArray[AnyRef]
      // Entities are loaded with the same id and state filter before the SQL update changes their
      // states.
      val reservations: java.util.List[IpoReservationOrder] = IpoReservationOrder.criteria().add(Restrictions.in("id", invoiceIds)).add(Restrictions.in("state", acceptableInvoiceStates)).list().asInstanceOf[java.util.List[IpoReservationOrder]]

      // Only invoices still funded are switched to released; those in other allocatable states
      // keep their state here.
      Querulous.execute("update invoices set state = ? where id in ( ? ) and state = ?", InvoiceState.released.toString, ids, InvoiceState.funded.toString)

      reservations.foreach {
        reservation =>
          if (QProcessState.stopped == QProcess.find(message.pid.get).get.state) {
            // This return exits the whole method, leaving the rest of the batch unprocessed.
            return;
            // Stopped by user during allocation run
          }
          val reservationAmount = reservation.totalDollarAmount.get
          val ipoAllocation = allocationMap.get(reservationAmount).get
          val allocation = ipoAllocation.allocatedAmount
          val shares = ipoAllocation.allocatedShares

          debug("allocate: %s allocated (of %s requested) to user, %s [userId=%s]".format(allocation.toString, reservationAmount.toString, reservation.owner.toInstance[NormalUser].fetchPrimaryEmailAddress, reservation.owner.toInstance[NormalUser].id))

          val (buyOrder, confirmationNumber) = reservation.releaseAndCreateBuyOrder(allocation)
          // Each buy order is executed against the trade info with exactly the allocated dollars
          // and shares.
          buyOrder.executeForIpo(message.tradeInfoId, allocation, shares)
      }
    }
  }

  override def createMessage(pid: String, organizationId: String, json: String): AllocateMessage = {
    val msg = unmarshallMessage(json)
    // The process id and organization id are attached here because executeImpl reads both with
    // .get.
    new AllocateMessage(msg.tradeInfoId, msg.allocations, orgId = Some(organizationId), pid = Some(pid))
  }

  override def processType: QProcessType = QProcessType.share_allocation

  override def unmarshallResponse(m: String): FinalizeTradeInfoMessage = {
    Jsonable.unmarshall[FinalizeTradeInfoMessage](m).get
  }

  override def parameterDependant = true

  override def unmarshallMessage(message: String): AllocateMessage = Jsonable.unmarshall[AllocateMessage](message).get
}
