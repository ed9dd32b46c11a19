/*
 * JPA entity for the ach_rejections table, holding one rejected ACH entry's raw lines, codes,
 * status and lazy links to its rejection file and fund request. The companion object adds CRUD, an
 * implicit conversion that wraps a rejection in a proxied management behavior, and a native SQL
 * lookup for rejections tied to IPO buy orders.
 */
package com.meltatia.model.ach

import scala.beans.{BeanProperty}

import com.meltatia.model.LObjectExtended;

import com.meltatia.model.querulous._

import javax.persistence._

import com.meltatia.action.ActionProxyFactory

import org.joda.time.DateTime;

@Entity
@Table(name = "ach_rejections")
class AchRejection extends LObjectExtended {
     @BeanProperty var reason : String = null;
     @BeanProperty var sequenceNumber : String = null;

     @Lob
     @BeanProperty var rawEntryLine : String = null;

     @Lob
     @BeanProperty var rawAddendumLine : String = null;

     @BeanProperty var rejectionDate : DateTime = null;
     @BeanProperty var returnType : String = null;
     @BeanProperty var returnCode : String = null;
     @BeanProperty var status : String = null;
     @BeanProperty var mode : String = null;
     @BeanProperty var nachaMarker : String = null;

     @ManyToOne(fetch=FetchType.LAZY)
     @BeanProperty var achRejectionFile : AchRejectionFile = null;

     /**
      * The fund_request_id column named here is the key the native query below joins on.
      */
     @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name = "fund_request_id")
     @BeanProperty var fundRequest : FundRequest = null;
}

object AchRejection extends com.meltatia.model.hibernate.Crud[AchRejection] with ActionProxyFactory {
     import com.meltatia.model.ach.behavior.AchRejectionManagement;

     /**
      * Each conversion builds a new proxied behavior around the target.
      */
     implicit def rejection2management(target: AchRejection): AchRejectionManagement = proxy(new AchRejectionManagement {def achRejection = target});

     def findIpoOverAllocatedAchRejections : List[AchRejection] = {
         // Joins rejection to fund request to invoice to offer, keeping only ACH fund requests on
         // buy-order invoices of IPO offers.
         val query = "SELECT r.id" +
         " FROM ach_rejections AS r, fund_requests AS fr, invoices AS i, offers AS o" +
         " WHERE r.fund_request_id=fr.id AND fr.invoice_id=i.id AND i.offer_id=o.id AND fr.type='AchFundRequest' AND i.type='BuyOrder' AND o.type='IpoOffer'"

         val ids : List[String] = Querulous.select(query)(_.getString(1)).toList

         // Only ids are selected, so the entities are loaded through the inherited find.
         return find(ids);
     }
}
