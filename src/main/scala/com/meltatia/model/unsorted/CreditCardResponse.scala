/*
 * Persists each credit card response as a row in credit_card_responses, recording its codes,
 * messages, amount, outcome and the customer context. Every field is a mutable JavaBean property
 * so the persistence provider can fill it, and string fields start as null. Lazy many-to-one links
 * tie each response to a billing detail and an invoice, and the companion object supplies Crud
 * operations.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.LObjectExtended
import com.meltatia.model.invoice.Invoice
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.util.Money
import org.hibernate.annotations.Type
import scala.beans.BeanProperty

@Entity
@Table( name="credit_card_responses")
class CreditCardResponse extends LObjectExtended
{
  @BeanProperty
  @Column(name="order_number")
  var orderNumber : String = _

  @BeanProperty
  @Column(name="error")
  var error : String = _
    
  @BeanProperty
  @Column(name="authorization_code")
  var authorizationCode : String = _
  
  @BeanProperty
  @Column(name="message")
  var message : String = _

  @BeanProperty
  @Column(name="transaction_code")
  var transactionCode : String = _

  @BeanProperty
  @Column(name="transaction_type")
  var transactionType : String = _

  /**
   * The amount is optional, with None as the default, and the named Hibernate type converts it to
   * and from the column.
   */
  @BeanProperty
  @Column(name="transaction_amount")
  @Type(`type`="com.meltatia.model.hibernate.PersistentMoneyOption")
  var transactionAmount : Option[Money] = None

  @BeanProperty
  @Column(name="reference")
  var reference : String = _

  @BeanProperty
  @Column(name="avs_result_code")
  var avsResultCode : String = _

  @BeanProperty
  @Column(name="cvv_result_code")
  var cvvResultCode : String = _

  /**
   * Stays false unless a response sets it.
   */
  @BeanProperty
  @Column(name="success")
  var success : Boolean = false

  @BeanProperty
  @Column(name="remote_ip")
  var remoteIp : String = _

  @BeanProperty
  @Column(name="email_address")
  var emailAddress : String = _

  @BeanProperty
  @Column(name="user_id")
  var userId : String = _

  @BeanProperty
  @Column(name="last_4_cc_number")
  var last4CcNumber : String = _

  /**
   * Lazy fetching loads the billing detail only on first access.
   */
  @BeanProperty
  @ManyToOne( fetch=FetchType.LAZY)
  @JoinColumn(name="credit_card_billing_detail_id")
  var creditCardBillingDetail : CreditCardBillingDetail = _

  @BeanProperty
  @ManyToOne( fetch=FetchType.LAZY)
  @JoinColumn(name="invoice_id")
  var invoice : Invoice = _
}

object CreditCardResponse extends Crud[CreditCardResponse] {

}
