/*
 * Runs Hibernate lookups for records tied to the supplied fund request: the requests whose
 * triggeredBy points at it, and the transactions it created.
 */
package com.meltatia.model.ach.finder

import com.meltatia.model.ach.FundRequest
import com.meltatia.model.unsorted.Transaction
import scala.collection.JavaConversions._
import org.hibernate.criterion.Restrictions

trait FundRequestFinders {
  def fundRequest: FundRequest
  
  def findTriggeredFundRequests : List[FundRequest] = {
    FundRequest.findAllByProperty("triggeredBy.id"->fundRequest.id).toList
  }

  def transactions:List[Transaction] = {
    // Narrows Transaction.filterDeletedTxCriteria to rows whose creator is this request, matched
    // both by id and by the type name FundRequest.
    Transaction.filterDeletedTxCriteria.
      add(Restrictions.eq("creator.objectId", fundRequest.id)).
      add(Restrictions.eq("creator.objectType", "FundRequest")).
      list().toList.asInstanceOf[List[Transaction]]
  }

  def triggeredFundRequests:List[FundRequest] = {
    FundRequest.findAllByProperty("triggeredBy.id" -> fundRequest.id).toList
  }

}
