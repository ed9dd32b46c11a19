/*
 * Returns, as strings, the invoice ids of fund requests on this ACH submission whose state is
 * anything other than rejected, using a parameterized SQL select.
 */
package com.meltatia.model.invoice.finder

import com.meltatia.model.ach._
import com.meltatia.model.enums._
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.querulous._

trait AchSubmissionFinders {
    protected def achSubmission: AchSubmission

    def findInvoiceIdsOfUnRejectedFundRequests : List[String] = {
        val sql = """
        SELECT invoice_id
        FROM fund_requests
        WHERE ach_submission_id = ?
        AND state != ?
        """
        // The rejected state is bound by its toString, so it is compared against the stored state
        // text.
        Querulous.select(sql,
            achSubmission.id, FundRequestState.rejected.toString
        )(_.getString(1)).toList
    }

}
