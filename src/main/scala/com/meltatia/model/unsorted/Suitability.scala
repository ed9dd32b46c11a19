/*
 * Stores one user's self-reported financial suitability answers in suitabilities; several rows may
 * reference the same user.
 */
package com.meltatia.model.unsorted

import scala.beans._

import javax.persistence.{Column, Entity, Table, FetchType, ManyToOne, JoinColumn}
import com.meltatia.model.LObjectExtended
import com.meltatia.model.user.User

@Entity
@Table(name="suitabilities")
class Suitability extends LObjectExtended {

  @Column(name="bank_account_cash")
  @BeanProperty var bankAccountCash: String = _
  
  @Column(name="total_networth")
  @BeanProperty var totalNetWorth: String = _
  
  @Column(name="annual_income")
  @BeanProperty var annualIncome: String = _
  
  /**
   * Defaults to false until the user acknowledges possible losses.
   */
  @Column(name="ack_potential_loss")
  @BeanProperty var ackPotentialLoss: Boolean = _
  
  @ManyToOne(fetch=FetchType.LAZY)
  @JoinColumn(name="user_id")
  @BeanProperty var user: User = _
  
}
