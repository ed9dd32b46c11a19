/*
 * Counts reservation orders by amount for an organization's allocation. In a read-only transaction
 * it loads the organization's allocated offer. It then groups that organization's
 * IpoReservationOrder invoices, in states the offer lists as allocatable, by total_dollar_amount.
 * Each group becomes a ReservationAmount of amount and count, sent on in a SplitAllocationMessage
 * with the same orgId and pid.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.job.allocation.message.{ShareAllocationMessage, SplitAllocationMessage}
import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.util.Jsonable
import com.meltatia.model.enums.QProcessType

import com.meltatia.queue.message.OrgMessage

import com.meltatia.model.querulous.Querulous._
import com.meltatia.model.hibernate.Hibernate._
import com.meltatia.model.offer.AllocatedOffer
import java.sql.ResultSet
import com.meltatia.util.Money
import com.meltatia.model.invoice.IpoReservationOrder
import com.meltatia.job.allocation.ReservationAmount

class ShareAllocationEndPoint extends FailSafeJobEndPoint[ShareAllocationMessage]{

    import AllocatedOffer.offer2management

    def parameterDependant: Boolean = false

    def processType: QProcessType = QProcessType.allocation_calculation

    def executeImpl(m: String): OrgMessage = {
      val message: ShareAllocationMessage = unmarshallMessage(m)
      info("share-allocation: received %s".format(message.toString))
      var amounts = List[ReservationAmount]()
      txReadOnly {
        // orgId.get needs the message to carry an organization id; createMessage always sets one.
        val offer = AllocatedOffer.findByOrganizationId(message.orgId.get)
        val sql =
          "SELECT total_dollar_amount, count(*) FROM invoices " +
            "WHERE type = ? AND state IN ( ? ) AND organization_id = ? " +
            "GROUP BY total_dollar_amount"

        // The type column is matched against the simple class name rather than the full name.
        val invoiceType = classOf[IpoReservationOrder]
        select(sql, invoiceType.getSimpleName, offer.allocatableInvoiceStates.map(_.toString), message.orgId.get){
          row: ResultSet =>
            val reservationAmount = Money(row.getBigDecimal(1))
            val participantCount = row.getInt(2)
            // Prepending reverses row order: groups read as 100 x 3 then 250 x 5 end up with 250 x
            // 5 first.
            amounts = new ReservationAmount(reservationAmount, participantCount) :: amounts
        }
      }
      SplitAllocationMessage(numberOfReservationsByAmount = amounts, orgId = message.orgId, pid = message.pid)
    }

    def createMessage(pid: String, organizationId: String, json: String): ShareAllocationMessage = {
      // The JSON argument is ignored; the message holds only the pid and organization id.
      ShareAllocationMessage(orgId = Some(organizationId), pid = Some(pid))
    }

    def unmarshallResponse(m: String): SplitAllocationMessage = {
      Jsonable.unmarshall[SplitAllocationMessage](m).get
    }

    def unmarshallMessage(message: String): ShareAllocationMessage = {
      Jsonable.unmarshall[ShareAllocationMessage](message).get
    }
}
