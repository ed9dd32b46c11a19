/*
 * Hibernate entity for abandoned_payout_attempts that links an invoice, a fund request and an
 * admin user, with a companion object that gets generic CRUD operations from Crud.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.ach.FundRequest
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model._
import hibernate._

@Entity
@Table(name = "abandoned_payout_attempts")
class AbandonedPayoutAttempt extends LObjectExtended {
    /**
     * Each association is lazy, so it is fetched only when first read.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_id")
    @BeanProperty var invoice: Invoice = _

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "fund_request_id")
    @BeanProperty var fundRequest: FundRequest = _

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "admin_user_id")
    @BeanProperty var adminUser: AdminUser = _
}

object AbandonedPayoutAttempt extends Crud[AbandonedPayoutAttempt] {
}
