package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud
import scala.beans.BeanProperty
import javax.persistence._
import org.joda.time.DateTime
import com.meltatia.model.LObjectExtended
import com.meltatia.util.Shares
import com.meltatia.util.Price
import com.meltatia.util.Money

//mutable.
@Entity
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
class CompletedCorporateAction  extends LObjectExtended {
  
  @BeanProperty var dividendPerShare:Option[Price] = None
  @BeanProperty var actualBrokerDollarAmount:Option[Money] = None
  
  /**
   * Unlike the Option fields, this one uses null for unset, so callers must null-check it.
   */
  @BeanProperty var dividendExceptionCutoffAt:DateTime = null
  @BeanProperty var recordDateShareAmount:Option[Shares] = None
  @BeanProperty var brokerDollarAmountMismatch:Option[Money] = None
  
  @BeanProperty var oldBrokerShareTotal:Option[Shares] = None 
  @BeanProperty var expectedNewBrokerShareTotal:Option[Shares] = None 
  @BeanProperty var newBrokerShareTotal:Option[Shares] = None 
  
  @BeanProperty var firstAdminUserId:String = null // first admin action
  @BeanProperty var lastAdminUserId:String = null // last admin event
  
  /**
   * Lazy fetch: the announced action is loaded only on first access, which needs the persistence
   * session still open.
   */
  @BeanProperty @ManyToOne(fetch=FetchType.LAZY) var announcedCorporateAction:AnnouncedCorporateAction = null
  
}

object CompletedCorporateAction extends Crud[CompletedCorporateAction]
