/*
 * Marks transactions effective for one trade info. In a read-only transaction it reads the invoice
 * ids linked to the message's tradeInfoId and groups them into batches. Each batch then sets
 * effective_time on the transactions created by those invoices' line items, in its own read-write
 * transaction. The result is an ActivateAllocatedPlansMessage with the same orgId and pid.
 */
package com.meltatia.queue.camel.consumer.allocation

import com.meltatia.job.allocation.message.{MarkTransactionsEffectiveMessage, ActivateAllocatedPlansMessage}
import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.util.Jsonable
import com.meltatia.model.enums.QProcessType

import com.meltatia.queue.message.OrgMessage

import com.meltatia.model.querulous.Querulous
import com.meltatia.model.querulous.Querulous._
import com.meltatia.config.CoreConfig
import com.meltatia.model.hibernate.Hibernate._
import com.meltatia.util.TimeSource
import java.sql.ResultSet

class MarkTransactionsEffectiveEndPoint  extends FailSafeJobEndPoint[MarkTransactionsEffectiveMessage]{

    def executeImpl(m: String): OrgMessage = {
      val message: MarkTransactionsEffectiveMessage = unmarshallMessage(m)
      // Batches are prepended, and so are ids within a batch, so both end up in reverse row order;
      // the IN match does not depend on order.
      var listOfInvoiceIds: List[List[String]] = List.empty
      var invoiceIds: List[String] = List()
      var count = 0
      var total = 0
      info("mark-ipo-transactions-effective: marking ipo transactions complete for organization ipo, %s".format(message.orgId))
      val querySQL =
        """select invoice_id from order_trade_infos where trade_info_id = ?"""
      // collect the invoice ids in batches of at most batchMaxEntries
      txReadOnly {
        select(querySQL, message.tradeInfoId){
          row: ResultSet =>
            invoiceIds =  row.getString(1) :: invoiceIds
            count += 1
            total += 1
            // Example: with batchMaxEntries at 100 and 250 rows, two full batches close here and
            // the last 50 ids stay in invoiceIds.
            if (count == CoreConfig.batchMaxEntries){
              listOfInvoiceIds = invoiceIds :: listOfInvoiceIds
              invoiceIds = List()
              count = 0
            }
        }
      }
      // Adds the trailing partial batch. With no rows at all, no update runs, but the activation
      // message is still returned.
      if (invoiceIds.nonEmpty) listOfInvoiceIds = invoiceIds :: listOfInvoiceIds
      info("mark-ipo-transactions-effective: updating %d invoices".format(total))
      val updateSQL =
        """
      UPDATE transactions
        SET effective_time = ?, updated_at = ?
        WHERE creator_id in (
          SELECT id FROM invoice_line_items where invoice_id in ( ? )
        )
                            """
      // Taken once before the loop so every batch gets the same updated_at.
      val now = TimeSource.newTimestampGMT
      listOfInvoiceIds.foreach ( ids => {
        // Each batch commits on its own, so a failure in a later batch leaves earlier batches
        // already updated.
        txReadWrite {
          info("mark-ipo-transactions-effective: processing %d invoices".format(CoreConfig.batchMaxEntries))
          Querulous.execute(updateSQL, message.effectiveTime, now, ids)
        }
      })

      ActivateAllocatedPlansMessage(orgId = message.orgId, pid = message.pid)
    }

    def createMessage(pid: String, organizationId: String, json: String): MarkTransactionsEffectiveMessage = {
      // Only tradeInfoId and effectiveTime come from the JSON; orgId and pid come from the
      // arguments.
      val msg = unmarshallMessage(json)
      MarkTransactionsEffectiveMessage(tradeInfoId = msg.tradeInfoId, orgId = Some(organizationId), effectiveTime = msg.effectiveTime, pid = Some(pid))
    }

    def processType: QProcessType = QProcessType.share_allocation

    def unmarshallResponse(m: String): ActivateAllocatedPlansMessage = {
      Jsonable.unmarshall[ActivateAllocatedPlansMessage](m).get
    }

    def parameterDependant: Boolean = true

    def unmarshallMessage(message: String): MarkTransactionsEffectiveMessage = {
      Jsonable.unmarshall[MarkTransactionsEffectiveMessage](message).get
    }
}
