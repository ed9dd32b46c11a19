/*
 * Records as a Hibernate entity that an invoice moved to a given InvoiceState. Each change links
 * lazily to its invoice and to an OLAP update batch. The olapUpdateCompleted flag starts false,
 * both in Scala and through the column default. The companion object extends Crud typed to this
 * entity.
 */
package com.meltatia.model.olap

import javax.persistence.Entity
import javax.persistence.ManyToOne
import javax.persistence.Table
import com.meltatia.model.LObject
import beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.job.OlapUpdateBatch
import javax.persistence._

@Entity
@Table(name = "invoice_state_changes")
class InvoiceStateChange extends LObject {
    
    /**
     * Stored as the enum constant's name, so renaming an InvoiceState constant leaves existing
     * rows unreadable.
     */
    @Column(name = "state")
    @Enumerated(EnumType.STRING)
    @BeanProperty
    var state: InvoiceState = null
    
    /**
     * The non-null bit column defaults to 0, which covers rows inserted without this column.
     */
    @Column(name = "olap_update_completed", nullable = false, columnDefinition = "bit default 0")
    @BeanProperty
    var olapUpdateCompleted: Boolean = false
    
      @ManyToOne(fetch=javax.persistence.FetchType.LAZY)  
  @JoinColumn(name = "invoice_id")
  @BeanProperty
  var invoice: Invoice = null
  
    @ManyToOne(fetch=javax.persistence.FetchType.LAZY)  
  @JoinColumn(name = "olap_update_batch_id")
  @BeanProperty
  var olapUpdateBatch: OlapUpdateBatch = null

}

object InvoiceStateChange extends Crud[InvoiceStateChange]{}
