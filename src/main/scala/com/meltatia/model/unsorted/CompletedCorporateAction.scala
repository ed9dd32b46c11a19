/*
 * Maps a mutable JPA entity onto the completed_corporate_actions table, holding dividend amounts,
 * broker dollar and share totals, admin user ids and a lazy link to an AnnouncedCorporateAction.
 * Single-table inheritance means any subclasses share this one table. The companion object mixes
 * in Crud typed to this class.
 */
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
@Table(name = "completed_corporate_actions")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
class CompletedCorporateAction  extends LObjectExtended {
  
  /**
   * Option-typed columns start as None and are stored through the named custom Hibernate types.
   */
  @BeanProperty @Column(name="dividend_per_share") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentPriceOption") var dividendPerShare:Option[Price] = None
  @BeanProperty @Column(name="actual_broker_dollar_amount") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption") var actualBrokerDollarAmount:Option[Money] = None
  
  @BeanProperty @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var dividendExceptionCutoffAt:DateTime = null
  @BeanProperty @Column(name="record_date_share_amount") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var recordDateShareAmount:Option[Shares] = None
  @BeanProperty @Column(name="broker_dollar_amount_mismatch") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption") var brokerDollarAmountMismatch:Option[Money] = None
  
  @BeanProperty @Column(name="old_broker_share_total") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var oldBrokerShareTotal:Option[Shares] = None 
  @BeanProperty @Column(name="expected_new_broker_share_total") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var expectedNewBrokerShareTotal:Option[Shares] = None 
  @BeanProperty @Column(name="new_broker_share_total") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentSharesOption") var newBrokerShareTotal:Option[Shares] = None 
  
  @BeanProperty var firstAdminUserId:String = null // first admin action
  @BeanProperty var lastAdminUserId:String = null // last admin event
  
  /**
   * The lazy fetch loads the announced action only on first access, so that access needs an open
   * Hibernate session.
   */
  @BeanProperty @ManyToOne(fetch=FetchType.LAZY) var announcedCorporateAction:AnnouncedCorporateAction = null
  
}

object CompletedCorporateAction extends Crud[CompletedCorporateAction]
